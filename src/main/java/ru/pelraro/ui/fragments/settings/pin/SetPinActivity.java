package ru.pelraro.ui.fragments.settings.pin;

/**
 * The PIN settings screen: a new PIN, entered twice, locks the app.
 */
public class SetPinActivity extends BasePinActivity {

    @Override
    protected PinFragmentBase createFirstStep() {
        return new SetPinFragment();
    }
}
