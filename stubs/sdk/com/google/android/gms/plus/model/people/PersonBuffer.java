/* Stand-in for Google Play services (the old API; not served by any registry). */
package com.google.android.gms.plus.model.people;

import java.util.List;

public class PersonBuffer {
	private List<Person> people;

	public PersonBuffer(List<Person> people) {
		this.people = people;
	}

	public int getCount() {
		return people.size();
	}

	public Person get(int position) {
		return people.get(position);
	}

	public void close() {
		people = null;
	}
}
