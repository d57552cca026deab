package com.telraren.eitvplay.storage;

import com.telraren.eitvplay.EitvApplication;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The subtitle files kept for a downloaded video, in files/subtitles/{sourceId}/{videoId}.
 */
public class LocalSubtitleStore {
    private static final LocalSubtitleStore instance = new LocalSubtitleStore();

    public static LocalSubtitleStore getInstance() {
        return instance;
    }

    /** The video's subtitle files by name, or null when it has none. */
    public List<File> getSubtitleFiles(String sourceId, String videoId) {
        File[] files = new File(EitvApplication.getContext().getFilesDir(),
                "subtitles/" + sourceId + "/" + videoId).listFiles();
        if (files == null) {
            return null;
        }
        // Sorted by path, which orders the files by name within this one folder.
        Arrays.sort(files);
        return Arrays.asList(files);
    }
}
