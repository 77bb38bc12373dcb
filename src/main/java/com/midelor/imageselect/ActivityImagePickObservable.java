package com.midelor.imageselect;

import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * An activity that opens the system image picker for an observer. registerPickObserver must run
 * in onCreate; setObserver then opens a single pick and pickImages a multiple pick, and the result
 * goes to the observer given last.
 */
public interface ActivityImagePickObservable {

    /** The launchers and the waiting observer of each registered activity. */
    Map<ActivityImagePickObservable, PickState> PICK_STATES = new WeakHashMap<>();

    final class PickState {
        ActivityResultLauncher<String> single;
        ActivityResultLauncher<String> multiple;
        ActivityImagePickObserver observer;
    }

    default void registerPickObserver(AppCompatActivity activity) {
        PickState state = new PickState();
        state.single = activity.registerForActivityResult(new ActivityResultContracts.GetContent(),
                this::onImagePicked);
        state.multiple = activity.registerForActivityResult(
                new ActivityResultContracts.GetMultipleContents(), this::onImagesPicked);
        PICK_STATES.put(this, state);
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unregisterPickObserver();
            }
        });
    }

    default void unregisterPickObserver() {
        PickState state = PICK_STATES.remove(this);
        if (state != null) {
            state.single.unregister();
            state.multiple.unregister();
        }
    }

    /** Keeps the observer and opens the picker for one image. */
    default void setObserver(ActivityImagePickObserver observer) {
        PickState state = PICK_STATES.get(this);
        state.observer = observer;
        state.single.launch("image/*");
    }

    /** Keeps the observer and opens the picker for several images. */
    default void pickImages(ActivityImagePickObserver observer) {
        PickState state = PICK_STATES.get(this);
        state.observer = observer;
        state.multiple.launch("image/*");
    }

    default void onImagePicked(Uri uri) {
        PickState state = PICK_STATES.get(this);
        if (state != null && state.observer != null) {
            state.observer.onImagePicked(uri);
        }
    }

    default void onImagesPicked(List uris) {
        PickState state = PICK_STATES.get(this);
        if (state != null && state.observer != null) {
            state.observer.onImagesPicked(uris);
        }
    }
}
