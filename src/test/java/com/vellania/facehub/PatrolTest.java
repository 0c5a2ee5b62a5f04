/*
 * Covers a guard's patrol: choosing a route, tapping NFC tags for its checkpoints, finishing, and
 * listing past patrols. startPatrol logs in, opens route selection and picks row 0, a route whose
 * two checkpoints match GATE (row 0) and STORE (row 1). Finishing either sends the patrol to the
 * server or queues it while the server is down. The patrols screen lists records that recordPatrol
 * writes straight into the server's list. Results come from list adapters, the Finish button,
 * dialogs and the server's stored JSON.
 */
package com.vellania.facehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellania.facehub.internal.CCheckpoint;
import com.vellania.facehub.util.TGMTonline;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

public class PatrolTest extends AppTestBase {
    /**
     * GATE and STORE are the tags of the first route's two checkpoints, in list order.
     */
    static final byte[] GATE = {0x04, (byte) 0xD1, (byte) 0xE2, (byte) 0xF3, (byte) 0xA4};
    static final byte[] STORE = {0x04, (byte) 0xD5, (byte) 0xE6, (byte) 0xF7, (byte) 0xA8};

    void startPatrol() {
        loginAsStaff();
        assertTrue(click(R.id.btnPatrol) instanceof Screen09_SelectRouteActivity);
        ((ListView) host.current().findViewById(R.id.lstRoute)).performItemClick(null, 0, 0);
        assertTrue(host.settle() instanceof Screen10_GoPatrolActivity);
    }

    int status(int position) {
        ListView list = host.current().findViewById(R.id.listCheckPoint);
        return ((CCheckpoint) list.getAdapter().getItem(position)).getStatus();
    }

    /**
     * Finish stays disabled until every checkpoint of the route is ticked.
     */
    boolean finishEnabled() {
        return host.current().findViewById(R.id.btnFinish).isEnabled();
    }

    @Test
    public void aGuardTicksEveryCheckpointAndFinishSendsThePatrol() throws Exception {
        startPatrol();
        assertEquals("Đi tuần tra Tuyến tầng 1", host.current().getTitle());
        assertEquals(CCheckpoint.UNCHECKED, status(0));
        assertEquals(CCheckpoint.UNCHECKED, status(1));

        // Tags may be tapped out of order; each tap ticks only its own row.
        host.tapTag(STORE);
        assertEquals(CCheckpoint.SUCCESS, status(1));
        assertFalse(finishEnabled());
        host.tapTag(GATE);
        assertEquals(CCheckpoint.SUCCESS, status(0));
        // Finishing returns to route selection and posts one patrol.
        assertTrue(click(R.id.btnFinish) instanceof Screen09_SelectRouteActivity);

        JSONObject patrol = server.patrols.get(0);
        assertEquals("Tuyến tầng 1", patrol.getString("routeName"));
        assertEquals("Tòa A", patrol.getString("buildingName"));
        assertEquals("staff@facehub.local", patrol.getString("email"));
        // NFClist follows the tap order (STORE, then GATE), not the route's order.
        assertEquals("Kho hàng,Cổng chính", patrol.getString("NFClist"));
    }

    @Test
    public void unknownRepeatedOrUnreadableTagsTickNothingAndBackAsksFirst() {
        startPatrol();
        // A repeated GATE and an unknown two-byte tag change no status and leave Finish disabled.
        host.tapTag(GATE);
        host.tapTag(GATE);
        host.tapTag(new byte[]{0x01, 0x02});
        assertEquals(CCheckpoint.SUCCESS, status(0));
        assertEquals(CCheckpoint.UNCHECKED, status(1));
        assertFalse(finishEnabled());

        // An empty tag cannot be read, so it raises a dialog instead of changing a status.
        host.tapTag(new byte[0]);
        assertEquals("Không đọc được mã thẻ\n", dialogText());

        // Back does not leave while a patrol is open; it warns that the data will be lost.
        host.current().onBackPressed();
        assertTrue(host.settle() instanceof Screen10_GoPatrolActivity);
        assertEquals("Cảnh báo!\nDữ liệu sẽ bị mất khi thoát ra!", dialogText());
    }

    @Test
    public void aPatrolFinishedWithTheServerDownIsSentOnceItIsBack() throws Exception {
        startPatrol();
        host.tapTag(GATE);
        host.tapTag(STORE);
        // The port is kept so the restarted server takes the same address.
        int port = server.port();
        server.stop();
        assertTrue(click(R.id.btnFinish) instanceof Screen09_SelectRouteActivity);
        assertEquals(1, TGMTonline.UnsentRequest());
        // The route list reloads from the server, so it is empty while the server is stopped.
        assertEquals("no routes without the server", 0, ((ListView) host.current().findViewById(R.id.lstRoute)).getCount());

        server = StubServer.start(port);
        // SendSavedRequest empties the queue into the restarted server.
        TGMTonline.SendSavedRequest();
        assertEquals(0, TGMTonline.UnsentRequest());
        assertEquals("Tuyến tầng 1", server.patrols.get(0).getString("routeName"));
    }

    /**
     * Adds a record in the server's stored form: _id with $oid ("p0", "p1" and so on, by list
     * size) and receivedTime with $date in epoch milliseconds. Its duration of 150 is shown below
     * as "3 phút".
     */
    void recordPatrol(String routeName, long receivedTime) throws Exception {
        server.patrols.add(new JSONObject().put("_id", new JSONObject().put("$oid", "p" + server.patrols.size()))
                .put("routeName", routeName).put("buildingName", "Tòa A").put("email", "staff@facehub.local")
                .put("receivedTime", new JSONObject().put("$date", receivedTime))
                .put("NFClist", "Cổng chính,Kho hàng").put("timeList", "t1,t2").put("duration", 150));
    }

    /**
     * Binds a fresh row view from the adapter and returns the text of one of its fields.
     */
    String row(int position, int viewId) {
        ListView list = host.current().findViewById(R.id.lvSession);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void todaysPatrolsAreListedNewestOrOldestFirst() throws Exception {
        // Two records fall today and one three days earlier, so the title counts only two.
        long now = System.currentTimeMillis();
        recordPatrol("Tuyến sáng", now - 2000);
        recordPatrol("Tuyến chiều", now - 1000);
        recordPatrol("Tuyến hôm trước", now - 3L * 24 * 3600 * 1000);
        loginAsStaff();
        shadowOf(host.current()).clickMenuItem(R.id.nav11_patrols);
        assertTrue(host.settle() instanceof Screen11_PatrolsActivity);
        assertEquals("Kết quả tuần tra: 2", host.current().getTitle());
        // Newest first by default, so the later record leads, numbered 2 of 2.
        assertEquals("2. Tuyến chiều", row(0, R.id.lblRouteName));
        assertEquals("Tòa A", row(0, R.id.lblBuildingName));
        assertEquals("Nhân viên: staff@facehub.local", row(0, R.id.lblEmail));
        assertEquals("3 phút", row(0, R.id.lblDuration));

        // Oldest first puts the earlier record on top, numbered 1: the number follows age, not
        // position.
        click(R.id.rdOldest);
        assertEquals("1. Tuyến sáng", row(0, R.id.lblRouteName));

        // A range of two days in the past leaves no record. The picker's months count from zero.
        click(R.id.txtFromDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.txtToDate);
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2020, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Kết quả tuần tra: 0", host.settle().getTitle());
    }
}
