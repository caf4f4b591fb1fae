package bnn.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginSignupTest extends AppTest {

    @Test
    public void firstStartShowsBothSignInPages() {
        faLoginSignup first = Robolectric.buildActivity(faLoginSignup.class).setup().get();
        assertTrue(first.isFinishing());
        faLoginSignup screen = next(first, faLoginSignup.class);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        FragmentTabAdapter pages = (FragmentTabAdapter) pager.getAdapter();
        String signIn = screenText(pages.getItem(0).getView());
        String login = screenText(pages.getItem(1).getView());
        System.out.println("--- page 1 ---\n" + signIn + "--- page 2 ---\n" + login);
        assertTrue(signIn.contains(screen.getString(R.string.signin)));
        assertTrue(login.contains(screen.getString(R.string.forgotpassword)));
    }
}
