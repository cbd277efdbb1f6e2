/*
 * The SurfaceView built in code drives the camera's life: its creation opens the camera and starts
 * the preview, and its destruction stops and releases it. The permission is checked twice, once
 * when the view exists, to ask for it, and again when the surface appears, to skip the camera when
 * it is still missing.
 */
package camera;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalsalix.fuelfinder.MainActivity;

import app.core.PermissionRequester;

/**
 * Shows the camera's preview. Without the CAMERA permission it asks for it through MainActivity's
 * PermissionRequester with request code 1, so a refusal gets MainActivity's rationale or snackbar.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {

    /**
     * Holds an opened camera only between surfaceCreated and surfaceDestroyed; null at all other
     * times.
     */
    public Camera camera;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view carries no layout, so the fragment registers itself as its holder callback to
        // learn when the surface exists.
        SurfaceView preview = new SurfaceView(inflater.getContext());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The request goes through the requester's activity, so the answer reaches that activity's
        // permission callback rather than this fragment.
        PermissionRequester requester = ((MainActivity) requireActivity()).permissionHelper;
        if (!isGranted()) {
            ActivityCompat.requestPermissions(requester.activity, new String[]{requester.permissions[1]}, 1);
        }
    }

    /**
     * Checks the second entry of the requester's permission array, the same entry onViewCreated
     * asks for.
     */
    public boolean isGranted() {
        return ContextCompat.checkSelfPermission(requireContext(),
                ((MainActivity) requireActivity()).permissionHelper.permissions[1]) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // A surface made before the permission is granted gets no preview; the preview starts only
        // when a later surface is created.
        if (!isGranted()) return;
        // Opening or attaching may throw, for example when the camera is busy; the error is logged
        // and the fragment stays up without a preview.
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(CameraFragment.class.getSimpleName(), "camera preview failed", e);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // The camera is null when surfaceCreated returned early or Camera.open failed, so there is
        // nothing to release.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field keeps a second destroy from releasing the same camera twice.
            camera = null;
        }
    }
}
