package org.norletra.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bianshengjjl.bbb.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.util.List;

import org.norletra.model.VoiceItem;
import org.norletra.recording.WeChatShare;

public class VoiceListAdapter extends BaseAdapter implements IWXAPIEventHandler{
    List<VoiceItem> voices;
    LayoutInflater inflater;
    Context context;

    public VoiceListAdapter(Context context, List<VoiceItem> voices){
        this.inflater = LayoutInflater.from(context);
        this.voices = voices;
        this.context = context;
    }

    private void bindPopupMenu(final ViewHolder viewHolder, final int position){
        viewHolder.popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = new PopupMenu(context, v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_play:
                                playVoice(position);
                                break;
                            case R.id.menu_share:
                                shareVoice(position);
                                break;
                            case R.id.menu_rename:
                                renameVoice(position);
                                break;
                            case R.id.menu_delete:
                                deleteVoice(position);
                                break;
                        }
                        return false;
                    }
                });

                menu.inflate(R.menu.popup_sound);
                menu.show();
            }
        });
    }



    // 和share有关
    private void shareVoice(int position){
        final IWXAPI api = WeChatShare.getInstance(context);
        // WeChat answers with a broadcast, which the SDK's handleIntent hands to onResp.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                context.unregisterReceiver(this);
                api.handleIntent(intent, VoiceListAdapter.this);
            }
        }, new IntentFilter(IWXAPI.ACTION_RESP));
        WeChatShare.shareFile(1, this.voices.get(position).getPath());
    }

    private void renameVoice(final int position){
        final EditText input = new EditText(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("重命名").setView(input)
               .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(input.getText().toString().equals("")) {// 文件名为空
                            Toast.makeText(context, "文件名不能为空",Toast.LENGTH_SHORT).show();
                        }
                        else{
                            String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() +  "/";
                            String recordingDir = baseDir + context.getPackageName() + "/";
                            File file = new File(voices.get(position).getPath());
                            String afterPath = recordingDir + input.getText().toString() + ".wav";
                            if (file.renameTo(new File(afterPath))) {
                                voices.get(position).setName((new File(afterPath)).getName());
                                voices.get(position).setPath(afterPath);
                                VoiceListAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }
                }).setNegativeButton("取消", null);
        builder.show();
    }

    private void deleteVoice(int position){
        File file = new File(voices.get(position).getPath());
        file.delete();
        voices.remove(position);
        this.notifyDataSetChanged();
    }

    public void playVoice(int position){
        Uri uri = Uri.fromFile(new File(voices.get(position).getPath()));
        final MediaPlayer mp = MediaPlayer.create(context, uri);
        // create() returns null when the file cannot be played
        if (mp != null) {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
    }

    public void setVoices(List<VoiceItem> voices){
        this.voices = voices;
    }

    @Override
    public int getCount() {
        return voices.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_view, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.voice_title);
            viewHolder.popupButton = (ImageView) convertView.findViewById(R.id.popup_menu);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(voices.get(position).getName());
        bindPopupMenu(viewHolder, position);
        return convertView;
    }

    public final class ViewHolder{
        public TextView title;
        public ImageView popupButton;
    }

    // 和share有关系的函数
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        String result = "";
        Log.v("voice_share", "hello world");
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "errcode_success";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "errcode_cancel";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "errcode_deny";
                break;
            default:
                result = "errcode_unknown";
                break;
        }

        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

}
