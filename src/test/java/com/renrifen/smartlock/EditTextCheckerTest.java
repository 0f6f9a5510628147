/*
 * Checks EditTextChecker against four rules on three fields. The test expects check() to return
 * false and put on the field the message of the earliest added task that still fails. It then
 * fixes one field at a time and watches the next rule fail, until every rule is met and check()
 * returns true. A hint for empty fields is checked last.
 */
package com.renrifen.smartlock;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EditTextCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private EditText field(String text) {
        EditText e = new EditText(context);
        e.setText(text);
        return e;
    }

    /**
     * The error is cleared after it is checked, so a stale message on the same field cannot make a
     * later assertion pass.
     */
    private void assertFails(EditTextChecker checker, EditText field, int errorId) {
        assertFalse(checker.check());
        assertEquals(context.getString(errorId), String.valueOf(field.getError()));
        field.setError(null);
    }

    @Test
    public void eachRuleFailsWithItsMessageInOrder() {
        // Starting values: mobile has 10 digits, pwd has 5 characters (under the lower bound of 6)
        // and auth has 3 digits, so each task fails in turn as the earlier fields are fixed.
        EditText mobile = field("1380013800"), pwd = field("12345"), confirm = field("123456"), auth = field("123");
        EditTextChecker checker = new EditTextChecker(context);
        checker.addCheckTask(mobile, EditTextStyle.PHONE, R.string.hint_mobile);
        // The same pwd field carries two tasks, so once its length is fixed the EQUAL task against
        // confirm becomes the first failure.
        checker.addCheckTask(pwd, EditTextStyle.BOUND.getEntity(6, 15), R.string.hint_password_length);
        checker.addCheckTask(pwd, EditTextStyle.EQUAL.getEntity(confirm), R.string.hint_password_not_equal);
        checker.addCheckTask(auth, EditTextStyle.LENGTH.getEntity(4), R.string.hint_auth_code_length);

        // PHONE: 11 digits starting 13-19
        assertFails(checker, mobile, R.string.hint_mobile);
        assertFalse(EditTextStyle.PHONE.check("23800138000"));
        mobile.setText("13800138000");
        // BOUND: 6..15
        assertFails(checker, pwd, R.string.hint_password_length);
        // 16 characters is one over the upper bound of 15, so the bound is tested at both ends.
        pwd.setText("1234567890123456");
        assertFails(checker, pwd, R.string.hint_password_length);
        // EQUAL
        pwd.setText("123457");
        // "123457" has 6 characters and passes BOUND, which leaves only the mismatch with "123456"
        // in confirm.
        assertFails(checker, pwd, R.string.hint_password_not_equal);
        pwd.setText("123456");
        // LENGTH: exactly 4
        assertFails(checker, auth, R.string.hint_auth_code_length);
        auth.setText("1234");
        assertTrue(checker.check());

        // Once an empty hint id is set, the emptied mobile field reports that hint rather than the
        // PHONE message.
        checker.setEmptyHintResId(R.string.hint_not_empty);
        mobile.setText("");
        assertFails(checker, mobile, R.string.hint_not_empty);
    }
}
