/*
 * Provides a voice-effect screen that records audio, plays it back with adjustable tempo, pitch
 * and rate, and saves it through the VoiceRecorder singleton. Five preset pages in a ViewPager
 * each load values into the three fields, the seek bars write the same fields, and updateLabels
 * pushes the fields back out to the labels and bars. Playback passes each field minus its default
 * (50, 12, 50) as an offset. VoiceRecorder calls onPlaybackStopped to restore the play icon, and
 * the recording and playing flags decide which button actions are allowed.
 */
package org.norletra.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bianshengjjl.bbb.R;

import org.norletra.model.Presets;
import org.norletra.recording.VoiceRecorder;

import java.util.ArrayList;
import java.util.List;

public class DesignFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VoiceRecorder.PlaybackListener {

    /**
     * Guard the buttons: play needs both flags false, and save is refused while recording is true.
     */
    private boolean recording = false;
    private boolean playing = false;

    /**
     * Defaults equal the bars' initial positions; tempo and rate run 0 to 150 and pitch 0 to 24,
     * so playback offsets span -50 to 100 and -12 to 12.
     */
    private float tempo = 50;
    private float pitch = 12;
    private float rate = 50;

    Toolbar toolbar;
    ImageView recordButton;
    ImageView playButton;
    ImageView saveButton;
    ViewPager guidePager;
    LinearLayout pagerContainer;
    ImageView leftButton;
    ImageView rightButton;
    ImageView playIconView;

    List<View> guidePages = new ArrayList<>();

    private SeekBar tempoBar;
    private SeekBar pitchBar;
    private SeekBar rateBar;

    private TextView tempoText;
    private TextView pitchText;
    private TextView rateText;
    /**
     * Parallel to guideImages; an index here is the ViewPager page index and the preset case in
     * onPageSelected.
     */
    String[] guideTitles = new String[]{"男孩", "女孩", "普通", "机械1", "机械2"};
    int[] guideImages = new int[]{R.drawable.ic_boy, R.drawable.ic_girl, R.drawable.ic_normal, R.drawable.ic_robot, R.drawable.ic_robot};
    /**
     * Updated in onPageSelected; the left and right buttons step from it.
     */
    int currentPage = 0;

    /**
     * Sets max and start value for the three known ids; the listener is attached after
     * setProgress, so those start values never reach onProgressChanged, which would call
     * updateLabels before bindViews has found the text views.
     */
    private SeekBar findSeekBar(int id,View view) {
        SeekBar bar = (SeekBar) view.findViewById(id);
        switch (id) {
            case R.id.tempoBar:
                bar.setMax(150);
                bar.setProgress(50);
                break;
            case R.id.pitchBar:
                bar.setMax(24);
                bar.setProgress(12);
                break;
            case R.id.rateBar:
                bar.setMax(150);
                bar.setProgress(50);
                break;
        }
        bar.setOnSeekBarChangeListener(this);
        return bar;
    }

    private void bindViews(View view) {
        setupToolbar(view);
        recordButton = (ImageView) view.findViewById(R.id.id_record);
        playButton = (ImageView) view.findViewById(R.id.id_play);
        tempoBar = findSeekBar(R.id.tempoBar,view);
        pitchBar = findSeekBar(R.id.pitchBar,view);
        rateBar = findSeekBar(R.id.rateBar,view);
        tempoText = (TextView) view.findViewById(R.id.id_tempotv);
        pitchText = (TextView) view.findViewById(R.id.id_pitchtv);
        rateText = (TextView) view.findViewById(R.id.id_ratetv);
        saveButton = (ImageView) view.findViewById(R.id.id_save);
        recordButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        pagerContainer = (LinearLayout) view.findViewById(R.id.container);
        guidePager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps up to three pages on each side attached, so with five pages at most one page is
        // detached at a time.
        guidePager.setOffscreenPageLimit(3);
        guidePager.setPageMargin(10);
        guidePager.setAdapter(new GuidePagerAdapter());
        leftButton = (ImageView) view.findViewById(R.id.id_left);
        rightButton = (ImageView) view.findViewById(R.id.id_right);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // Refers to the same view as playButton, since both look up R.id.id_play.
        playIconView = (ImageView) view.findViewById(R.id.id_play);
    }

    private void initListeners() {
        VoiceRecorder.setPlaybackListener(this);
        // Touches on the surrounding container are forwarded to the pager, so swipes outside the
        // pager's own bounds still turn pages.
        pagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return guidePager.dispatchTouchEvent(event);
            }
        });
        guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // Page index selects a preset; the default branch restores the start values.
                // updateLabels then sets the bars, whose onProgressChanged writes the bar value
                // back, so a fractional preset is truncated and an out-of-range one is clamped to
                // the bar's range.
                switch (page) {
                    case 0:
                        tempo = Presets.BoyPreset.tempo;
                        pitch = Presets.BoyPreset.pitch;
                        rate = Presets.BoyPreset.rate;
                        break;
                    case 1:
                        tempo = Presets.GirlPreset.tempo;
                        pitch = Presets.GirlPreset.pitch;
                        rate = Presets.GirlPreset.rate;
                        break;
                    case 2:
                        tempo = Presets.NormalPreset.tempo;
                        pitch = Presets.NormalPreset.pitch;
                        rate = Presets.NormalPreset.rate;
                        break;
                    case 3:
                        tempo = Presets.Robot1Preset.tempo;
                        pitch = Presets.Robot1Preset.pitch;
                        rate = Presets.Robot1Preset.rate;
                        break;
                    case 4:
                        tempo = Presets.Robot2Preset.tempo;
                        pitch = Presets.Robot2Preset.pitch;
                        rate = Presets.Robot2Preset.rate;
                        break;
                    default:
                        tempo = 50;
                        pitch = 12;
                        rate = 50;
                        break;
                }
                currentPage = page;
                updateLabels();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (guidePager != null) {
                    guidePager.invalidate();
                }
            }
        });
    }

    /**
     * Serves the prebuilt views in guidePages; each view is its own key object, so
     * isViewFromObject compares identity. destroyItem detaches the view so it can be added to the
     * pager again later.
     */
    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return guidePages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(guidePages.get(position));
            return guidePages.get(position);
        }


    }

    /**
     * Flips between start and stop on the VoiceRecorder singleton and swaps the record button's
     * icon to match.
     */
    private void toggleRecording() {
        if (!recording) {
            recording = true;
            VoiceRecorder.getInstance(getActivity()).startRecording();
            recordButton.setImageResource(R.drawable.ic_stop);
        } else {
            recording = false;
            VoiceRecorder.getInstance(getActivity()).stopRecording();
            recordButton.setImageResource(R.drawable.ic_record);
        }

    }

    /**
     * Labels show the float fields, for example "(50.0)". Setting a bar to a new value calls
     * onProgressChanged and thus this method again; that second pass changes no bar, so it stops
     * there.
     */
    public void updateLabels() {
        tempoText.setText(getString(R.string.tempo) + " (" + tempo + ")");
        pitchText.setText(getString(R.string.pitch) + " (" + pitch + ")");
        rateText.setText(getString(R.string.rate) + " (" + rate + ")");
        tempoBar.setProgress((int) tempo);
        pitchBar.setProgress((int) pitch);
        rateBar.setProgress((int) rate);
    }

    /**
     * Makes this fragment's toolbar the activity's action bar with a menu icon as home, whose
     * press MainActivity turns into opening the drawer.
     */
    public void setupToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.id_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.design));
    }

    @Override
    public void onPlaybackStopped() {
        playIconView.setImageResource(R.drawable.ic_play);
        playing = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_record:
                toggleRecording();
                break;
            case R.id.id_play:
                if (!recording && !playing) {
                    // Example: tempo 80, pitch 15, rate 50 plays with offsets 30, 3, 0. When
                    // playRecording returns false, the icon and flag stay unchanged.
                    if (VoiceRecorder.getInstance(getActivity()).playRecording(tempo - 50, pitch - 12, rate - 50)) {
                        ((ImageView) view).setImageResource(R.drawable.ic_pause);
                        playing = true;
                    }
                }
                break;
            case R.id.id_save:
                if (recording) {
                    Toast.makeText(getActivity(), "正在录音中", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    VoiceRecorder.getInstance(getActivity()).saveRecording();
                }
                break;

            case R.id.id_left:
                // Bounded by 0 and 4, the last of the five pages; setCurrentItem triggers
                // onPageSelected, which updates currentPage and the fields.
                if (currentPage > 0) {
                    guidePager.setCurrentItem(currentPage - 1);
                }
                break;

            case R.id.id_right:
                if (currentPage < 4) {
                    guidePager.setCurrentItem(currentPage + 1);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_design, container, false);
        // onCreateView can run again on the same fragment instance, so the old pages are dropped
        // before building new ones.
        guidePages.clear();
        // guideImages must be as long as guideTitles.
        for (int i = 0; i < guideTitles.length; i++) {
            // Inflated without a parent; the adapter adds each view to the pager when it is
            // needed.
            View guideItem = inflater.inflate(R.layout.guide_item, null);
            ImageView imageView = (ImageView) guideItem.findViewById(R.id.id_img);
            imageView.setImageResource(guideImages[i]);
            TextView textView = (TextView) guideItem.findViewById(R.id.id_title);
            textView.setText(guideTitles[i]);
            guidePages.add(guideItem);
        }
        // Pages must exist before bindViews installs the adapter, and initListeners needs the
        // pager and container that bindViews finds.
        bindViews(view);
        initListeners();
        // The pager starts on page 0 without calling onPageSelected, so the fields keep 50, 12, 50
        // rather than the first preset until the page changes.
        updateLabels();
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so programmatic setProgress calls update the fields too.
        if (seekBar.equals(rateBar)) {
            rate = progress;
        } else if (seekBar.equals(tempoBar)) {
            tempo = progress;
        } else if (seekBar.equals(pitchBar)) {
            pitch = progress;
        }
        updateLabels();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
