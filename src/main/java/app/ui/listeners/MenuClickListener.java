/*
 * Menu click listener whose mode picks the action. 0 opens the store. 1 logs out and returns to
 * the login screen. Any other value starts the game whose Games.Entry is stored as the clicked
 * view's tag.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alvivel.ekoloko.R;
import com.alvivel.ekoloko.game.Games;
import com.alvivel.ekoloko.ui.GameActivity;
import com.alvivel.ekoloko.ui.LoginActivity;
import com.alvivel.ekoloko.ui.MenuActivity;
import com.alvivel.ekoloko.ui.StoreActivity;

public final class MenuClickListener implements View.OnClickListener {
    public final MenuActivity activity;
    public final int mode;

    public MenuClickListener(MenuActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.startActivity(new Intent(activity, StoreActivity.class));
                break;
            case 1:
                activity.api.logout();
                activity.startActivity(new Intent(activity, LoginActivity.class));
                // Finishing after logout keeps Back from returning to the menu.
                activity.finish();
                break;
            default:
                // The tag must be a Games.Entry, and its id is passed to GameActivity as the
                // "game_id" extra.
                Games.Entry tag = (Games.Entry) view.getTag();
                String token = (String) activity.api.token;
                // With a null or empty token, no game starts; the user sees a toast, LoginActivity
                // opens and the menu is finished.
                if (token != null && !token.isEmpty()) {
                    Intent intent = new Intent(activity, GameActivity.class);
                    intent.putExtra("game_id", tag.id);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, R.string.login_again, Toast.LENGTH_SHORT).show();
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                }
        }
    }
}
