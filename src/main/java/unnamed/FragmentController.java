package unnamed;

import android.content.Intent;

/**
 * What a fragment may ask of its host activity. BaseFragment.onAttach requires the activity to
 * implement it.
 */
public interface FragmentController {

    void switchFragment(BaseFragment fragment);

    void switchActivity(Class<?> activityClass);

    void switchActivity(Intent intent);

    void finishIt();

    void showLoad();

    void hideLoad();

    void toggleMainMenu(BaseFragment fragment);

    void onLanguageChanged(BaseFragment fragment);
}
