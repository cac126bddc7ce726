package com.garsalin.diets.view;

import android.os.Bundle;
import android.view.View;

/**
 * The legacy main menu: the four tabs of TabbedView (My Diet, Diet Plans, Graph, Profile) and the
 * About, App News and British chefs screens. TabbedView's home and HeightBox return here.
 */
public class MainMenuActivity extends BaseActivity {

	/**
	 * A button's index is the tab number passed to launchTab, so this order must follow the tabs:
	 * My Diet, Diet Plans, Graph, Profile.
	 */
	private static final int[] TAB_BUTTONS = { R.id.main_menu_my_diet, R.id.main_menu_diet_plans,
			R.id.main_menu_graph, R.id.main_menu_profile };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideApplicationTitle();
		setContentView(R.layout.main_menu);

		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			// A final copy of i, because the anonymous listener cannot capture the loop variable
			// itself.
			final int tab = i;
			findViewById(TAB_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					launchTab(tab, false);
				}
			});
		}
		findViewById(R.id.main_menu_about).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showActivity(AboutScreen.class, null);
			}
		});
		findViewById(R.id.main_menu_news).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showActivity(TwitterWebView.class, null);
			}
		});
		findViewById(R.id.main_menu_chefs).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showActivity(BritishChefsMainActivity.class, null);
			}
		});

		trackPageView("/MainMenuActivity");
	}
}
