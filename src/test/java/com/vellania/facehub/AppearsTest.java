/*
 * Tests the appearances list on Screen06 against records that the test adds to the server's
 * appears list. The tests cover listing today's entries, newest or oldest first, name search, a
 * date range, and paging. recordAppearance shapes each record with $oid and $date wrappers. The
 * window title shows the shown count over the total, e.g. "50/60", or just "0" when nothing
 * matches.
 */
package com.vellania.facehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.vellania.facehub.internal.CAppearItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppearsTest extends AppTestBase {
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms.
     */
    static final long DAY_MS = 24L * 3600 * 1000;

    void recordAppearance(String personID, String fullName, long time) throws Exception {
        // The id is "a" plus the current list size, so records get a0, a1, … with no repeats.
        server.appears.add(new JSONObject().put("_id", new JSONObject().put("$oid", "a" + server.appears.size()))
                .put("person_id", personID).put("fullName", fullName).put("personType", "Nhân viên")
                .put("type", "checkin").put("state", "Đúng giờ").put("time", new JSONObject().put("$date", time)));
    }

    void openAppears() {
        loginAsStaff();
        shadowOf(host.current()).clickMenuItem(R.id.nav6_appears);
        assertTrue(host.settle() instanceof Screen06_AppearsActivity);
    }

    CAppearItem row(int position) {
        return (CAppearItem) ((ListView) host.current().findViewById(R.id.lvSession)).getAdapter().getItem(position);
    }

    /**
     * Months here are 1-based, but DatePickerDialog.updateDate takes 0-based months. January 2020
     * is therefore passed as (2020, 0, 1).
     */
    void pickDate(int viewId, int year, int month, int day) {
        click(viewId);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    @Test
    public void todaysAppearancesAreListedSearchedAndOrdered() throws Exception {
        // Only the records from 2 s and 1 s ago fall in today's default view, giving "2/2". The
        // newest, NV002, comes first.
        long now = System.currentTimeMillis();
        recordAppearance("NV001", "Nguyễn Văn An", now - 2000);
        recordAppearance("NV002", "Trần Thị Bình", now - 1000);
        recordAppearance("NV003", "Lê Minh Chi", now - 2 * DAY_MS);
        openAppears();
        assertEquals("Danh sách lượt vào: 2/2", host.current().getTitle());
        assertEquals("NV002", row(0).m_person_id);

        // Choosing oldest first puts NV001, the earlier of the two, at the top.
        click(R.id.rdOldest);
        assertEquals("NV001", row(0).m_person_id);

        type(R.id.txtSearch, "Bình");
        click(R.id.btnSearch);
        assertEquals("Danh sách lượt vào: 1/1", host.current().getTitle());
        assertEquals("NV002", row(0).m_person_id);

        // The search is cleared so that only the 1–2 January 2020 range filters. No record lies
        // there, so the title drops the slash form.
        type(R.id.txtSearch, "");
        pickDate(R.id.txtFromDate, 2020, 1, 1);
        pickDate(R.id.txtToDate, 2020, 1, 2);
        assertEquals("Danh sách lượt vào: 0", host.current().getTitle());
    }

    @Test
    public void moreThanFiftyArePagedByNextAndPrev() throws Exception {
        long now = System.currentTimeMillis();
        // Sixty records at now minus 0..59 ms. The first page shows 50 with Prev disabled. Next
        // reaches the end, "60/60", and disables itself; Prev returns to 50/60.
        for (int i = 0; i < 60; i++)
            recordAppearance("NV001", "Nguyễn Văn An", now - i);
        openAppears();
        assertEquals("Danh sách lượt vào: 50/60", host.current().getTitle());
        assertFalse(host.current().findViewById(R.id.btnPrev).isEnabled());

        click(R.id.btnNext);
        assertEquals("Danh sách lượt vào: 60/60", host.current().getTitle());
        assertFalse(host.current().findViewById(R.id.btnNext).isEnabled());

        click(R.id.btnPrev);
        assertEquals("Danh sách lượt vào: 50/60", host.current().getTitle());
    }
}
