package com.dalrorex.callerflashlight;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's legacy camera, recording each flash mode the app sets.
 */
@Implements(Camera.class)
public class TorchCamera extends ShadowCamera {
    public static final List<String> flashModes = new ArrayList<>();
    /** Set to make each setParameters fail, as on a camera that refuses the torch. */
    public static boolean failing;

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        if (failing) {
            throw new RuntimeException("setParameters failed");
        }
        super.setParameters(parameters);
        flashModes.add(parameters.getFlashMode());
    }
}
