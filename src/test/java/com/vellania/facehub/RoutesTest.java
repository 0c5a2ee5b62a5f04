/*
 * Tests route editing for an admin: the routes list, the add/edit screen with its name field,
 * building spinner and checkpoint list, and the route the server stores. A checkpoint is added by
 * tapping a tag and naming it in the dialog that opens, which addCheckpoint does. A saved route
 * holds its tag codes comma-joined in NFClist and its names in NFCnames. Other tests check the
 * list after a return whose reply lacks a name or fails, route deletion, and the dialogs that
 * block saving an incomplete route.
 */
package com.vellania.facehub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RoutesTest extends AppTestBase {
    /**
     * Three-byte tags, saved as hex: GATE becomes "04C1C2".
     */
    static final byte[] GATE = {0x04, (byte) 0xC1, (byte) 0xC2}, STORE = {0x04, (byte) 0xD1, (byte) 0xD2};

    void openRoutes() {
        loginAsAdmin();
        shadowOf(host.current()).clickMenuItem(R.id.nav8_routes);
        assertTrue(host.settle() instanceof Screen08_RoutesActivity);
    }

    ListView list(int id) {
        return host.current().findViewById(id);
    }

    /** Taps a tag and names it in the dialog that asks. */
    void addCheckpoint(byte[] tag, String name) {
        host.tapTag(tag);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(androidx.appcompat.R.id.custom).findFocus()).setText(name);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
    }

    void openRoute(int position) {
        list(R.id.lstRoute).performItemClick(null, position, 0);
        // Clicking a row with no view opens that route's editor.
        assertTrue(host.settle() instanceof SubScreen08_add_route);
    }

    @Test
    public void aNewRouteWithTwoTaggedCheckpointsIsSavedAndListed() throws Exception {
        openRoutes();
        assertEquals(1, list(R.id.lstRoute).getCount());
        assertTrue(click(R.id.btnAddRoute) instanceof SubScreen08_add_route);
        // The name contains '&' and a checkpoint name below contains '+'; the asserts require both
        // to reach the server unchanged.
        type(R.id.txtName, "Tuyến kho & bãi");
        ((Spinner) host.current().findViewById(R.id.cbBuilding)).setSelection(2);
        host.tapTag(GATE);
        // Cancelling the naming dialog adds nothing, and the same tag can be tapped again for a
        // new dialog.
        Dialog closedByBack = ShadowDialog.getLatestDialog();
        closedByBack.cancel();
        host.settle();
        addCheckpoint(GATE, "Cổng");
        assertNotSame("the tag is asked for again", closedByBack, ShadowDialog.getLatestDialog());
        addCheckpoint(STORE, "Kho+1");
        // Tapping an existing tag again is refused with a dialog, and the count stays at 2.
        host.tapTag(GATE);
        assertEquals("\nĐã có checkpoint này", dialogText());
        assertEquals(2, list(R.id.lvCheckPoint).getCount());

        // On the add screen btnAddRoute saves and returns to a list of two routes.
        assertTrue(click(R.id.btnAddRoute) instanceof Screen08_RoutesActivity);
        assertEquals(2, list(R.id.lstRoute).getCount());
        assertEquals("Tuyến kho & bãi", list(R.id.lstRoute).getItemAtPosition(1));
        JSONObject route = server.routes.get(1);
        assertEquals("04C1C2,04D1D2", route.getString("NFClist"));
        assertEquals("Cổng,Kho+1", route.getString("NFCnames"));
        assertEquals("Kho B", route.getString("buildingName"));
    }

    @Test
    public void aRouteOpensFilledInAndItsNewNameIsSaved() throws Exception {
        // The first route gets a trailing empty name. The editor still shows two checkpoints, and
        // the save keeps the string unchanged.
        server.routes.get(0).put("NFCnames", "Cổng chính,");
        openRoutes();
        openRoute(0);
        assertEquals("Tuyến tầng 1", text(R.id.txtName));
        assertEquals("Tòa A", ((Spinner) host.current().findViewById(R.id.cbBuilding)).getSelectedItem());
        assertEquals("Cổng chính", list(R.id.lvCheckPoint).getItemAtPosition(0));
        assertEquals(2, list(R.id.lvCheckPoint).getCount());

        type(R.id.txtName, "Tuyến tầng trệt");
        assertTrue(click(R.id.btnUpdateRoute) instanceof Screen08_RoutesActivity);
        assertEquals("Tuyến tầng trệt", list(R.id.lstRoute).getItemAtPosition(0));
        // Renaming leaves the tag list as it was.
        assertEquals("04D1E2F3A4,04D5E6F7A8", server.routes.get(0).getString("NFClist"));
        assertEquals("Cổng chính,", server.routes.get(0).getString("NFCnames"));
    }

    @Test
    public void aRouteWithNoNameOnReturnEndsTheListWhereItIs() {
        openRoutes();
        openRoute(0);
        // The record loses its name after the editor has opened. The reload on return stops at
        // that nameless route, and as it is the only one, nothing is listed.
        server.routes.get(0).remove("name");
        host.current().finish();
        assertTrue(host.settle() instanceof Screen08_RoutesActivity);
        assertEquals(0, list(R.id.lstRoute).getCount());
    }

    @Test
    public void withNoReplyOnReturnTheListIsEmptiedAndTheUserTold() {
        openRoutes();
        openRoute(0);
        // With no server reply the list is emptied and a dialog says the menu needs internet.
        server.stop();
        host.current().finish();
        assertTrue(host.settle() instanceof Screen08_RoutesActivity);
        assertEquals(0, list(R.id.lstRoute).getCount());
        assertTrue(dialogText().endsWith("\nMenu này bắt buộc phải có internet"));
    }

    @Test
    public void aDeletedRouteLeavesTheList() {
        openRoutes();
        openRoute(0);
        // Delete asks first; confirming removes the route from the list and the server.
        click(R.id.btnDeleteRoute);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.settle() instanceof Screen08_RoutesActivity);
        assertEquals(0, list(R.id.lstRoute).getCount());
        assertTrue(server.routes.isEmpty());
    }

    @Test
    public void aRouteIsNotSavedWithoutItsNameBuildingOrCheckpoints() {
        openRoutes();
        // The second press is a save with nothing filled in.
        click(R.id.btnAddRoute);
        click(R.id.btnAddRoute);
        assertEquals("\nChưa nhập tên tuyến", dialogText());

        type(R.id.txtName, "Tuyến kho");
        click(R.id.btnAddRoute);
        assertEquals("\nChưa chọn cửa hàng", dialogText());

        ((Spinner) host.current().findViewById(R.id.cbBuilding)).setSelection(1);
        addCheckpoint(GATE, "Cổng");
        // Clicking the only checkpoint and confirming removes it, so the save is refused for
        // lacking checkpoints.
        list(R.id.lvCheckPoint).performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(click(R.id.btnAddRoute) instanceof SubScreen08_add_route);
        assertEquals("\nChưa chọn checkpoint", dialogText());
        // No refused save reached the server; only the seeded route remains.
        assertEquals(1, server.routes.size());
    }
}
