/* Stand-in for Google Play services (the old API; not served by any registry): the share screen's intent. */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public final class PlusShare {
	public static class Builder {
		private final Intent intent = new Intent("com.google.android.apps.plus.SHARE_GOOGLE");

		/**
		 * The activity is ignored here, while the real builder uses it to aim the intent at the
		 * Google+ app's share screen.
		 */
		public Builder(Activity activity) {
		}

		public Builder setType(String type) {
			intent.setType(type);
			return this;
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			intent.putExtra("com.google.android.apps.plus.CONTENT_URL", uri.toString());
			return this;
		}

		public Builder setRecipients(List<Person> recipients) {
			ArrayList<String> ids = new ArrayList<String>();
			for (Person person : recipients) {
				ids.add(person.getId());
			}
			intent.putStringArrayListExtra("com.google.android.apps.plus.RECIPIENT_IDS", ids);
			return this;
		}

		public Intent getIntent() {
			return intent;
		}
	}
}
