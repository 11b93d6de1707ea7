/* Stand-in for Google Play services (the old API; not served by any registry). */
package com.google.android.gms.plus.model.people;

/**
 * The real Person is an interface that the service fills in; here a run constructs them directly.
 */
public class Person {
	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private final String id, displayName;
	private final Image image;

	public Person(String id, String displayName, String imageUrl) {
		this.id = id;
		this.displayName = displayName;
		this.image = new Image(imageUrl);
	}

	public String getId() {
		return id;
	}

	public boolean hasDisplayName() {
		return displayName != null;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Image getImage() {
		return image;
	}
}
