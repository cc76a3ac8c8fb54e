/*
 * Wraps View's getAlpha and setAlpha, so an object animator given this property fades views; set
 * unboxes the Float, so null throws.
 */
package ru.pelraro.ui.fragments.view;

import android.util.Property;
import android.view.View;

/**
 * A view's alpha as an animatable property.
 */
public class AlphaProperty extends Property<View, Float> {

    public AlphaProperty() {
        super(Float.class, "alpha");
    }

    @Override
    public Float get(View view) {
        return view.getAlpha();
    }

    @Override
    public void set(View view, Float value) {
        view.setAlpha(value);
    }
}
