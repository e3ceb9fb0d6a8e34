/*
 * Tests MenuActivity, the lobby, reached by logging in through LoginActivityTest's helpers. It
 * checks the profile figures and game cards, and the refresh after a round played directly against
 * the server. It also covers logout, and which screens the cards and options button start. The
 * lobby controller is kept in a field so a test can pause and resume the same activity.
 */
package com.alvivel.ekoloko.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivel.ekoloko.AppTest;
import com.alvivel.ekoloko.R;
import com.alvivel.ekoloko.game.Games;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import R.ApiClient;

public class MenuActivityTest extends AppTest {

    /**
     * Set by lobby(), so that lobbyShowsProfileAndCards can pause and resume the activity it
     * returned.
     */
    private ActivityController<MenuActivity> lobby;

    /** Logs noa in on the login screen and opens the lobby it starts. */
    private MenuActivity lobby() {
        Intent next = LoginActivityTest.logIn(LoginActivityTest.open(), "noa", "noa123");
        lobby = Robolectric.buildActivity(MenuActivity.class, next).setup();
        MenuActivity m = lobby.get();
        // The coin text stays empty until the profile reply arrives.
        waitFor(() -> m.coinsText.getText().length() > 0);
        return m;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static int status(String token) {
        try {
            // Reads the integer under key "0" of the profile reply: 0 while the token is valid,
            // and 5 once logout has taken effect on the server.
            return ApiClient.instance.request("GET", "/mobile/profile", null, token).getInt("0");
        } catch (Exception e) {
            // Wrapping the exception lets the method be used inside a waitFor lambda, which cannot
            // throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void lobbyShowsProfileAndCards() throws Exception {
        MenuActivity m = lobby();
        assertEquals(m.getString(R.string.welcome_player, "noa"), m.nameText.getText().toString());
        // The expected figures are those the test server holds for the test account.
        assertEquals("500", m.coinsText.getText().toString());
        assertEquals("20", m.gemsText.getText().toString());
        assertEquals(m.getString(R.string.level_fmt, 3), m.levelText.getText().toString());
        assertEquals(Games.ALL.length, m.gameList.getChildCount());
        for (int i = 0; i < Games.ALL.length; i++) {
            Games.Entry e = Games.ALL[i];
            View card = m.gameList.getChildAt(i);
            assertEquals(m.getString(e.titleRes), text(card, R.id.gameCardTitle));
            assertEquals(m.getString(e.descRes), text(card, R.id.gameCardDesc));
            assertNotNull(((ImageView) card.findViewById(R.id.gameCardThumb)).getDrawable());
            // Only games 1 and 3 have a best score for this account, 120 and 250; every other card
            // shows 0.
            int best = e.id == 1 ? 120 : e.id == 3 ? 250 : 0;
            assertEquals(m.getString(R.string.best_score_fmt, best), text(card, R.id.gameCardBest));
        }

        // A round played meanwhile shows when the lobby comes back.
        String token = (String) m.api.token;
        // A session for game 2 is started directly through the client; its id is the reply's long
        // under key "1".
        long session = m.api.request("POST", "/mobile/game/start",
                new JSONObject().put("gameId", 2), token).getLong("1");
        // Scoring 1000 there raises the coins from 500 to 600 and the second card's best to 1000.
        m.api.request("POST", "/mobile/game/score",
                new JSONObject().put("sessionId", session).put("score", 1000), token);
        // Pausing and resuming makes the lobby fetch the profile again.
        lobby.pause().resume();
        waitFor(() -> m.coinsText.getText().toString().equals("600"));
        assertEquals(m.getString(R.string.best_score_fmt, 1000), text(m.gameList.getChildAt(1), R.id.gameCardBest));
    }

    @Test
    public void logoutDropsTokenEverywhere() {
        MenuActivity m = lobby();
        String old = (String) m.api.token;
        assertEquals(0, status(old));
        m.findViewById(R.id.logoutButton).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());
        assertEquals("", m.api.token);
        assertFalse(prefs().contains("token"));
        // The token is cleared locally at once, while the server's revocation is awaited until the
        // old token's status becomes 5.
        waitFor(() -> status(old) == 5);
    }

    @Test
    public void cardsStartGamesOnlyWithToken() {
        MenuActivity m = lobby();
        // The third card starts GameActivity with that entry's id in game_id.
        m.gameList.getChildAt(2).performClick();
        Intent game = shadowOf(m).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(Games.ALL[2].id, game.getIntExtra("game_id", -1));

        // The options button opens StoreActivity and leaves the lobby open.
        m.findViewById(R.id.optionsButton).performClick();
        assertEquals(StoreActivity.class.getName(),
                shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertFalse(m.isFinishing());

        // A lobby without a kept token: its profile is refused (a toast), then a card goes to login.
        ApiClient.instance = null;
        prefs().edit().remove("token").commit();
        MenuActivity n = Robolectric.buildActivity(MenuActivity.class).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        n.gameList.getChildAt(0).performClick();
        // The refused profile request showed one toast; the card tap adds login_again as the
        // second, then goes to login and finishes the lobby.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(n.getString(R.string.login_again), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(n).getNextStartedActivity().getComponent().getClassName());
        assertTrue(n.isFinishing());
    }
}
