/*
 * Starts the app under Robolectric by launching Lanrovan365 and prints every visible non-empty
 * TextView in its window, indented two spaces per level of depth, so the home screen can be read
 * as text.
 */
package com.lanreVex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: Robolectric creates MyApp and launches Lanrovan365, the launcher
 * activity; this prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Lanrovan365 home = Robolectric.setupActivity(Lanrovan365.class);
		// Lets work posted during start-up run first, so text filled in later appears in the dump.
		ShadowLooper.idleMainLooper();
		print(home.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped with all of its children, even when those children
		// are set VISIBLE themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
