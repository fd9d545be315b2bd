package com.draletro.mesh.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.mesh.smart.ui.MainActivity;
import com.draletro.mesh.smart.ui.SingleBackActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.MeshLights;

/** List and switch, create, rename and delete a region. */
public class RegionTest extends AppTestBase {

    private AppMesh mesh() {
        return AppMesh.getInstance(app);
    }

    private AppDb db() {
        return ((AppContext) app).appDb;
    }

    private SingleBackActivity openRegionList(MainActivity main) {
        click(main.findViewById(R.id.acitity_main_tvw_nav_region));
        return openStartedPage();
    }

    private static RecyclerView list(SingleBackActivity page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.fragment_region_list_recyclerView);
        // A measure spec of 0 is UNSPECIFIED mode with size 0; the fixed 1080x1920 layout that
        // follows is what gives the RecyclerView bound view holders to find by position.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Unlike the shared base class's confirm, this one does not first check that the dialog is
     * showing.
     */
    private static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * A new region gets a fresh name and 4-digit code and takes the lights found
     * for it; selecting the first region again connects to its lights.
     */
    @Test
    public void createNewRegionThenSwitchBack() {
        MainActivity main = startAppConnected(1);
        MeshLights.Light first = lightAt(0);
        final String firstRegion = first.meshName;
        MeshLights.Light second = lights.add("A4:C1:38:00:00:02", "L2", 4, 1, 5, 2);

        SingleBackActivity regions = openRegionList(main);
        assertEquals(1, list(regions).getAdapter().getItemCount());
        // The add menu asks for confirmation before creating the region; addFoundLights(1) then
        // takes the one light found for it.
        shadowOf(regions).clickMenuItem(R.id.menu_add);
        confirm();
        addFoundLights(1);

        MeshShare current = mesh().getMeshShare();
        assertNotEquals(firstRegion, current.getUserName());
        // The generated region name is six digits and its code four digits.
        assertTrue(current.getUserName().matches("\\d{6}") && current.getUserKey().matches("\\d{4}"));
        // The light found for the new region was given that region's name and code, while the
        // first light keeps the first region's name.
        assertEquals(current.getUserName(), second.meshName);
        assertEquals(current.getUserKey(), second.meshPassword);
        assertEquals(firstRegion, first.meshName);
        assertEquals(2, db().getMeshShares().size());

        RecyclerView rows = list(regions);
        assertEquals(2, rows.getAdapter().getItemCount());
        // The row of the first region follows the order in which the database returns the shares.
        int firstRow = db().getMeshShares().get(0).getUserName().equals(firstRegion) ? 0 : 1;
        click(rows.findViewHolderForAdapterPosition(firstRow).itemView.findViewById(R.id.adapter_share_btn_select));
        waitUntil("the first region connected", 10, new Condition() {
            @Override
            public boolean done() {
                return mesh().isNormal() && mesh().getMeshShare() != null
                        && firstRegion.equals(mesh().getMeshShare().getUserName())
                        && mesh().getDevices().size() == 1 && mesh().getDevices().get(0).onLine();
            }
        });
        assertEquals(first.shortAddr, mesh().getDevices().get(0).getShortAddr());
    }

    /** The name is cut at 12 UTF-8 bytes and saved; deleting the current region clears the lights. */
    @Test
    public void renameThenDeleteCurrentRegion() {
        MainActivity main = startAppConnected(1);
        SingleBackActivity regions = openRegionList(main);
        // A tap on the name opens the rename dialog.
        click(list(regions).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_share_name));
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = editTextIn(input.getWindow().getDecorView());
        name.setText("");
        // The four Chinese characters take 3 UTF-8 bytes each, 12 in all, so the "A" appended next
        // would make 13 and is refused by the field.
        name.append("客厅灯光");
        name.append("A");
        assertEquals("客厅灯光", name.getText().toString());
        click(input.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("客厅灯光", db().getMeshShares().get(0).getName());

        RecyclerView rows = list(regions);
        // The long press shows the row's delete button, so the list is laid out again before
        // looking it up.
        assertTrue(rows.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        rows = list(regions);
        click(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapter_share_btn_del));
        confirm();
        List<MeshShare> left = db().getMeshShares();
        assertTrue(left.isEmpty());
        assertTrue(mesh().getDevices().isEmpty());
        assertNull(mesh().getMeshShare());
        assertEquals(0, list(regions).getAdapter().getItemCount());
    }

    /**
     * Depth-first search of the view tree; returns the first EditText met, or null when there is
     * none.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private MeshLights.Light lightAt(int index) {
        return lights.all().get(index);
    }
}
