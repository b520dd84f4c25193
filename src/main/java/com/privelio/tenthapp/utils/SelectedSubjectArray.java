package com.privelio.tenthapp.utils;

import org.json.JSONArray;

/**
 * EventBus event carrying the subjects a teacher selected.
 */
public class SelectedSubjectArray {

    private final JSONArray selectedArray;

    public SelectedSubjectArray(JSONArray selectedArray) {
        this.selectedArray = selectedArray;
    }

    public JSONArray getSelectedArray() {
        return selectedArray;
    }
}
