/*
 * Serializable holder for one voice file's absolute path and file name, filled by the directory
 * scan and shown by the list adapter.
 */
package org.norletra.model;

import java.io.Serializable;

public class VoiceItem implements Serializable{
    String path;
    String name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
