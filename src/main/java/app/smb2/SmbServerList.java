/*
 * Gson-backed list of server configs whose getSortedItems returns them by descending weight.
 */
package app.smb2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SmbServerList {
	@com.google.gson.annotations.SerializedName("items")
	public List<SmbServerConfig> items;

	private static int compareByWeight(SmbServerConfig lhs, SmbServerConfig rhs) {
		// Arguments are swapped for descending order: weights 1, 5, 3 sort to 5, 3, 1;
		// Integer.compare avoids subtraction overflow.
		return Integer.compare(rhs.weight, lhs.weight);
	}

	private static final Comparator<SmbServerConfig> WEIGHT_ORDER = (lhs, rhs) -> SmbServerList.compareByWeight(lhs, rhs);

	public List<SmbServerConfig> getSortedItems() {
		if (items == null || items.isEmpty()) {
			return new ArrayList<>();
		}
		// Sorting a copy leaves items untouched; the stable sort keeps equal weights in their
		// stored order.
		List<SmbServerConfig> result = new ArrayList<>(items);
		Collections.sort(result, WEIGHT_ORDER);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		SmbServerList list = (SmbServerList)o;
		return (items != null)? items.equals(list.items): list.items == null;
	}

	@Override
	public int hashCode() {
		return (items != null)? items.hashCode(): 0;
	}
}
