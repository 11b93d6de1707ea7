/* Stand-in for Google Play services (the old API; not served by any registry): the signed-in account and the people visible to it are a roster that a run sets up;
 * visible people come in pages of pageSize. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Plus {
	public static final Api API = new Api("plus");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static String account;
	public static Person me;
	public static final List<Person> visible = new ArrayList<Person>();
	public static int pageSize = 100;

	public static final AccountApiImpl AccountApi = new AccountApiImpl();
	public static final PeopleApiImpl PeopleApi = new PeopleApiImpl();

	public static final class AccountApiImpl {
		public String getAccountName(GoogleApiClient client) {
			return account;
		}
	}

	public static final class PeopleApiImpl {
		public Person getCurrentPerson(GoogleApiClient client) {
			return me;
		}

		// The page token is the index of the page's first person
		public PendingResult<People.LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
			// The real service's page tokens are opaque, but here the token is the decimal index
			// of a person, so a non-numeric token throws, and so does one past the end of visible,
			// from subList.
			int first = (pageToken == null) ? 0 : Integer.parseInt(pageToken);
			int end = Math.min(first + pageSize, visible.size());
			return result(visible.subList(first, end), (end < visible.size()) ? String.valueOf(end) : null);
		}

		public PendingResult<People.LoadPeopleResult> load(GoogleApiClient client, String... personIds) {
			List<Person> found = new ArrayList<Person>();
			for (Person person : visible) {
				if (Arrays.asList(personIds).contains(person.getId())) {
					found.add(person);
				}
			}
			return result(found, null);
		}

		private PendingResult<People.LoadPeopleResult> result(final List<Person> people, final String next) {
			return new PendingResult<People.LoadPeopleResult>(new People.LoadPeopleResult() {
				public Status getStatus() {
					return new Status(CommonStatusCodes.SUCCESS);
				}

				public PersonBuffer getPersonBuffer() {
					return new PersonBuffer(new ArrayList<Person>(people));
				}

				public String getNextPageToken() {
					return next;
				}
			});
		}
	}
}
