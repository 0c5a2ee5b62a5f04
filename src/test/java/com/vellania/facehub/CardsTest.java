/*
 * Tests the card screen, Screen02, opened from the main menu. An admin adds NFC tags handed in by
 * host.tapTag, and Finish uploads them. A tag already listed is refused, staff may not add, and a
 * card reported lost is removed from the list and locked on the server. Per these assertions the
 * server starts with three cards. row(i) renders an adapter row and joins its number and card id.
 */
package com.vellania.facehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CardsTest extends AppTestBase {
    /**
     * Four-byte tag ids; the list shows them as hex digits, e.g. {0x04, 0x10, 0x20, 0x30} as
     * "04102030".
     */
    static final byte[] NEW_TAG_1 = {0x04, 0x10, 0x20, 0x30}, NEW_TAG_2 = {0x04, 0x11, 0x21, 0x31};

    void openCards() {
        shadowOf(host.current()).clickMenuItem(R.id.nav2_AddCard);
        assertTrue(host.settle() instanceof Screen02_AddCardActivity);
    }

    ListView cards() {
        return host.current().findViewById(R.id.lvCard);
    }

    String row(int position) {
        ListView list = cards();
        // A null convertView makes the adapter build a fresh row, so the text read is exactly what
        // it renders for that position.
        android.view.View row = list.getAdapter().getView(position, null, list);
        return ((android.widget.TextView) row.findViewById(R.id.txtCardNumber)).getText() + " "
                + ((android.widget.TextView) row.findViewById(R.id.txtCardID)).getText();
    }

    @Test
    public void adminAddsTwoTaggedCardsAndFinishUploadsThem() {
        loginAsAdmin();
        openCards();
        assertEquals("Tổng số thẻ: 3", text(R.id.lblCount));

        host.tapTag(NEW_TAG_1);
        host.tapTag(NEW_TAG_2);
        assertEquals("Tổng số thẻ: 5", text(R.id.lblCount));
        // New tags are numbered after the three existing cards, 4 and 5.
        assertEquals("4 04102030", row(3));
        assertEquals("5 04112131", row(4));

        // Finish returns to the main screen. Reopening the list still shows five cards, so the two
        // new ones reached the server.
        assertTrue(click(R.id.btnFinish) instanceof Screen04_MainActivity);
        openCards();
        assertEquals("Tổng số thẻ: 5", text(R.id.lblCount));
        assertEquals("5 04112131", row(4));
    }

    @Test
    public void aTagAlreadyListedIsNotAddedAgain() {
        loginAsAdmin();
        openCards();
        // This five-byte id is 0411223344, the id of the server's first card. A dialog refuses it,
        // the count stays 3, and Finish stays disabled since nothing new was added.
        host.tapTag(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44});
        assertEquals("\nThẻ đã tồn tại", dialogText());
        assertEquals(3, cards().getCount());
        assertFalse(host.current().findViewById(R.id.btnFinish).isEnabled());
    }

    @Test
    public void staffCannotAddCards() {
        loginAsStaff();
        openCards();
        host.tapTag(NEW_TAG_1);
        assertEquals("\nChỉ có Admin được quyền add thẻ", dialogText());
        assertEquals(3, cards().getCount());
    }

    @Test
    public void reportingACardLostLocksItOnTheServerAndRemovesItsRow() throws Exception {
        loginAsAdmin();
        openCards();
        // Clicking row 0 opens a dialog whose focused EditText, inside the custom view, takes the
        // reason. The positive button confirms it.
        cards().performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(androidx.appcompat.R.id.custom).findFocus()).setText("Rơi mất");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        // The remaining first row keeps its number 2. The server's first card is now locked, with
        // the reason typed in.
        assertEquals(2, cards().getCount());
        assertEquals("2 0455667788", row(0));
        JSONObject lost = server.cards.get(0);
        assertEquals("0411223344", lost.getString("cardID"));
        assertTrue(lost.getBoolean("locked"));
        assertEquals("Rơi mất", lost.getString("reason"));
    }
}
