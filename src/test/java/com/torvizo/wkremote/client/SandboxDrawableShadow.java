package com.torvizo.wkremote.client;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;

/**
 * Test set-up for screens built on AppCompatActivity: appcompat 23 wraps the activity's resources in
 * a TintResources made with the old Resources constructor, whose class loader is the system one.
 * Under Robolectric that loader cannot make framework drawables by class name (the
 * animation-scale-list of an indeterminate ProgressBar), so they come from the sandbox's loader.
 * Registered for every test in robolectric.properties.
 */
@Implements(Resources.class)
public class SandboxDrawableShadow extends ShadowResources {

    /**
     * This is the Resources instance being shadowed.
     */
    @RealObject
    private Resources resources;

    @Implementation
    public DrawableInflater getDrawableInflater() {
        // The resources are kept and only the loader is swapped for the sandbox's.
        return new DrawableInflater(resources, DrawableInflater.class.getClassLoader());
    }
}
