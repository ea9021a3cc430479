/*
 * Tests role reporting in the demo: the dialog behind MainActivity's role button, its input
 * checks, and the old demo's KyzhPostUserInfoActivity screen. Each test logs in a new account,
 * fills in and sends a form, and waits on the latest toast. It then compares backend.roles, the
 * reports the backend received, against a count taken just before. The helpers find the dialog's
 * fields by walking its view tree and press its positive button.
 */
package com.tellerel.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tellerel.sdk2.beans.SmallBean;
import com.tellerel.sdk2.base.KyzhSpDatas;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

public class RoleReportTest extends SdkTestBase {

    @Test
    public void theNewDemosDialogReportsTheRoleTheUserTypedIn() {
        MainActivity main = startLoggedInMainActivity("pt_roles1");
        SmallBean.Data.Small_list sub = KyzhSpDatas.selectItem;

        // The count is taken here so the check depends only on the one entry this dialog adds.
        int before = backend.roles.size();
        List<EditText> fields = openRoleDialog(main);
        // The dialog opens pre-filled. Its field order is role name, role id, level, power, server
        // id, server name, as the last assertion maps them.
        assertEquals(List.of("测试角色", "10001", "99", "50000", "1001", "测试服务器"), texts(fields));
        fill(fields, "剑客", "R-77", "12", "3400", "s2", "二区");
        report();
        // The upload runs off the main thread, so the looper is polled. String.valueOf turns the
        // toast's CharSequence into a String, and a missing toast into "null".
        waitUntil("report result", () -> "角色信息上报成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertEquals(before + 1, backend.roles.size());
        BackendServer.RoleReport role = backend.roles.get(before);
        // The uid and app id are not typed in; they come from the logged-in sub-account and the
        // app id the demo initialised with.
        assertEquals(List.of(sub.getUid(), "demo_app_id", "剑客", "R-77", "12", "3400", "s2", "二区"),
                List.of(role.uid, role.appid, role.roleName, role.charid, role.level, role.power, role.serverid, role.servername));
    }

    @Test
    public void theDialogRefusesAnEmptyFieldAndANonNumericLevelOrPower() {
        MainActivity main = startLoggedInMainActivity("pt_roles2");
        // Each row differs from a valid report in one field: an empty server id, a level written
        // in Chinese numerals, or a power with a decimal point and a letter.
        String[][] wrong = {
                {"剑客", "R-77", "12", "3400", "", "二区"},
                {"剑客", "R-77", "十二", "3400", "s2", "二区"},
                {"剑客", "R-77", "12", "3.4k", "s2", "二区"},
        };
        String[] messages = {"请填写完整的角色信息", "等级和战力必须为数字", "等级和战力必须为数字"};
        int before = backend.roles.size();
        for (int i = 0; i < wrong.length; i++) {
            // The toast is reset so each round reads its own toast, not the previous one.
            ShadowToast.reset();
            fill(openRoleDialog(main), wrong[i]);
            report();
            // No request is expected, so a short idle is enough before the toast is read.
            idleFor(500);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before, backend.roles.size());
    }

    @Test
    public void theOldDemosRoleScreenUploadsItsSampleValuesAndShowsTheServersRefusal() {
        MainActivity main = startLoggedInMainActivity("pt_roles3");
        // Robolectric only records each startActivity, so each next screen is built by hand from
        // the recorded intent.
        main.findViewById(R.id.btn_goto_old_demo).performClick();
        Activity old = Robolectric.buildActivity(OldMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        old.findViewById(R.id.ivPush).performClick();
        Activity screen = Robolectric.buildActivity(KyzhPostUserInfoActivity.class, shadowOf(old).getNextStartedActivity()).setup().get();

        int before = backend.roles.size();
        screen.findViewById(R.id.btRandom).performClick();
        screen.findViewById(R.id.btCommit).performClick();
        waitUntil("upload", () -> "上传成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        BackendServer.RoleReport role = backend.roles.get(before);
        assertEquals(List.of("测试用户名", "测试Id", "131", "30000", "54", "测试54服"),
                List.of(role.roleName, role.charid, role.level, role.power, role.serverid, role.servername));

        // an empty role name goes to the server, which refuses it; its message is shown
        ((EditText) screen.findViewById(R.id.etRoleName)).setText("  ");
        screen.findViewById(R.id.btCommit).performClick();
        waitUntil("refusal", () -> "角色信息不完整".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Still one more than before: the refused report was not stored.
        assertEquals(before + 1, backend.roles.size());
    }

    // ------------------------------------------------------------------ helpers

    /** Presses the role button and returns the six fields of the dialog it opens, in order. */
    private static List<EditText> openRoleDialog(MainActivity main) {
        main.findViewById(R.id.btn_submit_role_info).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("角色信息上报", shadowOf(dialog).getTitle().toString());
        List<EditText> fields = new ArrayList<>();
        // The fields are not looked up by ID, so their positions come from a depth-first walk of
        // the whole decor view.
        collect(dialog.getWindow().getDecorView(), fields);
        assertEquals(6, fields.size());
        return fields;
    }

    private static void report() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("上报", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // The dialog closes even when the input is refused, which is why the second test opens a
        // new dialog each round.
        assertFalse(dialog.isShowing());
    }

    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /**
     * Fields are filled by position, only as many as there are values; more values than fields
     * throws IndexOutOfBoundsException.
     */
    private static void fill(List<EditText> fields, String... values) {
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
    }

    private static List<String> texts(List<EditText> fields) {
        List<String> texts = new ArrayList<>();
        for (EditText field : fields) {
            texts.add(field.getText().toString());
        }
        return texts;
    }
}
