package ru.pelraro.view.letterview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of letters (one chip a mail address) followed by an input: an address typed and ended
 * with a comma, semicolon or space becomes a letter; a tap on a letter removes it.
 */
public class EditableLetterView extends LinearLayout {

    /**
     * Told when the letters change.
     */
    public interface LettersChangeListener {
        void onLettersChanged();
    }

    /**
     * Told when the input turns from empty to filled or back.
     */
    public interface InputStateListener {
        void onInputStateChanged();
    }

    private final LinearLayout lettersView;
    private final AutoCompleteTextView inputView;
    private final List<String> letters = new ArrayList<>();
    private LettersChangeListener lettersChangeListener;
    private InputStateListener inputStateListener;

    private final TextWatcher inputWatcher = new TextWatcher() {
        private boolean wasEmpty = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            wasEmpty = s.length() == 0;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if (text.length() > 0 && isSeparator(text.charAt(text.length() - 1))) {
                String address = text.substring(0, text.length() - 1).trim();
                s.clear();
                if (!address.isEmpty()) {
                    addLetter(address);
                }
            } else if (wasEmpty != (s.length() == 0) && inputStateListener != null) {
                inputStateListener.onInputStateChanged();
            }
        }
    };

    public EditableLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        lettersView = new LinearLayout(context);
        lettersView.setOrientation(VERTICAL);
        addView(lettersView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        inputView = new AutoCompleteTextView(context);
        inputView.setSingleLine();
        inputView.setThreshold(1);
        inputView.addTextChangedListener(inputWatcher);
        addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static boolean isSeparator(char c) {
        return c == ',' || c == ';' || c == ' ';
    }

    /**
     * Adds a letter of the address.
     */
    protected void addLetter(final String address) {
        letters.add(address);
        final TextView letter = new TextView(getContext());
        letter.setText(address);
        letter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                letters.remove(address);
                lettersView.removeView(letter);
                notifyLettersChanged();
            }
        });
        letter.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onLetterLongClick(address);
            }
        });
        lettersView.addView(letter);
        notifyLettersChanged();
    }

    /**
     * A long press on the letter of the address; whether it was handled.
     */
    protected boolean onLetterLongClick(String address) {
        return false;
    }

    private void notifyLettersChanged() {
        if (lettersChangeListener != null) {
            lettersChangeListener.onLettersChanged();
        }
    }

    public void setLettersChangeListener(LettersChangeListener listener) {
        this.lettersChangeListener = listener;
    }

    public void setInputStateListener(InputStateListener listener) {
        this.inputStateListener = listener;
    }

    public int getLetterCount() {
        return letters.size();
    }

    public String getCurrentInput() {
        return inputView.getText().toString().trim();
    }

    public AutoCompleteTextView getInputView() {
        return inputView;
    }

    /**
     * The view's own watcher of its input, which turns typed addresses into letters.
     */
    public TextWatcher getInputWatcher() {
        return inputWatcher;
    }

    /**
     * The addresses of the letters, then the address being typed.
     */
    public ArrayList<String> getEmails() {
        ArrayList<String> emails = new ArrayList<>(letters);
        if (!TextUtils.isEmpty(getCurrentInput())) {
            emails.add(getCurrentInput());
        }
        return emails;
    }
}
