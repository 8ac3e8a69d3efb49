package it.mirotro.android.incontrigratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeleteYouSelfTest extends AppTest {

    @Test
    public void wrongPasswordKeepsTheAccountTheRightOneDeletesIt() throws Exception {
        member("delpia", "Femmina");
        login("delpia");
        DeleteYouSelfActivity activity = Robolectric.buildActivity(DeleteYouSelfActivity.class).setup().get();
        assertEquals("delpia", text(activity, R.id.nick));
        EditText password = activity.findViewById(R.id.edit_password);
        password.setText("prova12");
        activity.findViewById(R.id.button_delete).performClick();
        assertEquals(string(R.string.wrong_password), toast());
        assertEquals("{\"Result\":0}", call("pg=1&id=3&nc=delpia&pd=" + PASSWORD));

        password.setText(PASSWORD);
        activity.findViewById(R.id.button_delete).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(prefs().getString("isConnect", null));
        assertEquals("{\"Result\":1}", call("pg=1&id=3&nc=delpia&pd=" + PASSWORD));
    }
}
