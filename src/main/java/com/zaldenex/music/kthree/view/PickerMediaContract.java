/*
 * Wraps the picker screen as an ActivityResultContract. createIntent packs the parameter under
 * PARAMETER, and parseResult reads the picked list and the request code back from the returned
 * intent. A cancelled result, a null intent or an empty list all give isPicker false with an empty
 * list, so callers never receive a null list.
 */
package com.zaldenex.music.kthree.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.zaldenex.music.kthree.activity.PickerMediaActivity;
import com.zaldenex.music.kthree.entity.MediaModel;
import com.zaldenex.music.kthree.entity.PickerMediaParameter;

import java.util.ArrayList;

/**
 * Opens PickerMediaActivity with a PickerMediaParameter. The result carries the picked models in
 * pick order; isPicker is true only when the user confirmed a pick.
 */
public class PickerMediaContract extends ActivityResultContract<PickerMediaParameter, PickerMediaContract.PickerMediaResult> {

    /**
     * parseResult reads RESULT_DATA and REQUEST_CODE, so the picker's result intent has to use
     * these keys.
     */
    public static final String PARAMETER = "parameter";
    public static final String RESULT_DATA = "resultData";
    public static final String REQUEST_CODE = "requestCode";

    @Override
    public Intent createIntent(Context context, PickerMediaParameter input) {
        return new Intent(context, PickerMediaActivity.class).putExtra(PARAMETER, input);
    }

    @Override
    public PickerMediaResult parseResult(int resultCode, Intent intent) {
        // A null intent leaves list null, and the request code below falls back to -1.
        ArrayList<MediaModel> list = intent == null ? null : intent.getParcelableArrayListExtra(RESULT_DATA);
        // RESULT_OK alone is not enough: RESULT_OK with an empty list still counts as no pick.
        boolean picked = resultCode == Activity.RESULT_OK && list != null && !list.isEmpty();
        return new PickerMediaResult(picked, picked ? list : new ArrayList<>(),
                intent == null ? -1 : intent.getIntExtra(REQUEST_CODE, -1));
    }

    /**
     * Plain holder for what parseResult decided; its three fields are set once and never change.
     */
    public static class PickerMediaResult {
        private final boolean isPicker;
        private final ArrayList<MediaModel> resultData;
        private final int requestCode;

        PickerMediaResult(boolean isPicker, ArrayList<MediaModel> resultData, int requestCode) {
            this.isPicker = isPicker;
            this.resultData = resultData;
            this.requestCode = requestCode;
        }

        public boolean isPicker() {
            return isPicker;
        }

        public ArrayList<MediaModel> getResultData() {
            return resultData;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }
}
