package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;

import aol.mail.login.app.R;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.logic.addressbook.AddressBookAdapter;
import ru.pelraro.view.letterview.EditableLetterView;

/**
 * The letter view of addresses with a button that opens the address book; the input suggests the
 * address book's addresses.
 */
public class CompoundLetterView extends EditableLetterView {

    /**
     * Told when the address book button is tapped.
     */
    public interface AddressBookClickListener {
        void onAddressBookClick();
    }

    private AddressBookClickListener addressBookClickListener;
    private NewMailHelper newMailHelper;

    public CompoundLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button addressBook = new Button(context);
        addressBook.setId(R.id.address_book_button);
        addressBook.setText(R.string.address_book);
        addressBook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressBookClickListener != null) {
                    addressBookClickListener.onAddressBookClick();
                }
            }
        });
        addView(addressBook, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAddressBookClickListener(AddressBookClickListener listener) {
        this.addressBookClickListener = listener;
    }

    /**
     * The suggestions of the input (none with null).
     */
    public void setAdapter(ListAdapter adapter) {
        getInputView().setAdapter(adapter instanceof AddressBookAdapter ? (AddressBookAdapter) adapter : null);
    }

    public void setAddressBookAdapter(AddressBookAdapter adapter) {
        getInputView().setAdapter(adapter);
    }

    /**
     * Writes a mail to a letter's address when it is long-pressed.
     */
    public void setNewMailHelper(NewMailHelper newMailHelper) {
        this.newMailHelper = newMailHelper;
    }

    @Override
    protected boolean onLetterLongClick(String address) {
        if (newMailHelper == null) {
            return false;
        }
        newMailHelper.writeTo(address);
        return true;
    }

    public void addLetter(final EmailLetter letter) {
        addLetter(letter.getEmail());
    }

    /**
     * Whether an address is typed that is not a mail address.
     */
    public boolean hasInvalidInput() {
        return !getCurrentInput().isEmpty() && !Authenticator.EMAIL_VALIDATOR.isValid(getCurrentInput());
    }
}
