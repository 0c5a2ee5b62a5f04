/*
 * Tests the persons list: the count in its title, row text and numbering, search and sort, and
 * setting a person's card by tapping a tag in a popup. openPersons clicks a menu item on whatever
 * screen is current, so a login comes first. An admin's scanned tag is saved to the server's
 * record, while staff get a refusal dialog instead.
 */
package com.vellania.facehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellania.facehub.util.CImage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class PersonsTest extends AppTestBase {
    void openPersons() {
        shadowOf(host.current()).clickMenuItem(R.id.nav7_person);
        assertTrue(host.settle() instanceof Screen07_PersonsActivity);
    }

    ListView persons() {
        return host.current().findViewById(R.id.lvSession);
    }

    /**
     * Binds a fresh row view from the adapter and returns the text of one of its fields.
     */
    String row(int position, int viewId) {
        View row = persons().getAdapter().getView(position, null, persons());
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void anAdminSetsATaggedCardOnAPersonAndTheServerKeepsIt() throws Exception {
        loginAsAdmin();
        openPersons();
        // Four of four are shown, newest first, so row 0 carries number 4.
        assertEquals("Danh sách nhân viên: 4/4", host.current().getTitle());
        assertEquals("4. Phạm Quốc Dũng", row(0, R.id.txtTitle));
        // Getting the view starts the avatar download; settle lets it finish, so CImage.Load can
        // read the kept file.
        persons().getAdapter().getView(0, null, persons());
        host.settle();
        assertNotNull("the avatar is downloaded and kept", CImage.Load("facehub", "dung.jpg"));

        persons().performItemClick(null, 0, 0);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Phạm Quốc Dũng (NV004)", ((TextView) popup.findViewById(R.id.lblInfo)).getText());
        // The tapped bytes show as uppercase hex joined with no separator: 04, 77, 66 give
        // "047766".
        host.tapTag(new byte[]{0x04, 0x77, 0x66});
        assertEquals("047766", ((TextView) popup.findViewById(R.id.lblCardID)).getText());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        assertEquals("Cập nhật mã thẻ thành công", ShadowToast.getTextOfLatestToast());
        assertEquals("Mã thẻ: 047766", row(0, R.id.lblCardID));
        // Row 0 is the fourth server record, index 3.
        assertEquals("047766", server.persons.get(3).getString("cardID"));
    }

    @Test
    public void savingWithNoTagScannedKeepsThePersonsCard() throws Exception {
        loginAsAdmin();
        openPersons();
        // Row 1 is the third server record. Saving with nothing scanned leaves its card as it was.
        persons().performItemClick(null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("04C3D4E5F6", server.persons.get(2).getString("cardID"));
    }

    @Test
    public void staffCannotSetCards() throws Exception {
        loginAsStaff();
        openPersons();
        persons().performItemClick(null, 0, 0);
        assertEquals("Bạn không có quyền cập nhật\nChỉ có admin được quyền cập nhật mã thẻ", dialogText());
        // The refusal leaves the record's card empty.
        assertEquals("", server.persons.get(3).getString("cardID"));
    }

    @Test
    public void theSearchTextNarrowsTheListAndOldestNumbersFromOne() throws Exception {
        Calendar afternoon = Calendar.getInstance();
        afternoon.set(2026, Calendar.DECEMBER, 17, 15, 30, 0);
        // lastTimeAppear is set on the second record and shown in that row's date label.
        server.persons.get(1).put("lastTimeAppear", new JSONObject().put("$date", afternoon.getTimeInMillis()));
        loginAsStaff();
        openPersons();
        // A search by person code leaves a single row, numbered 1 of 1.
        type(R.id.txtSearch, "NV002");
        click(R.id.btnSearch);
        assertEquals("Danh sách nhân viên: 1/1", host.current().getTitle());
        assertEquals("1. Trần Thị Bình", row(0, R.id.txtTitle));
        assertEquals("17/12/2026 15:30:00", row(0, R.id.lblDate));

        // With the search cleared and oldest first, numbering starts at 1 with the earliest
        // person.
        type(R.id.txtSearch, "");
        click(R.id.rdOldest);
        assertEquals("1. Nguyễn Văn An", row(0, R.id.txtTitle));
    }
}
