package text.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	// Returns a string of '*' characters with the same length as the input.
	public static String mask(String st) {
		StringBuffer buff = new StringBuffer(st.length());
		for (int i = 0; i < st.length(); i++)
			buff.append("*");
		return buff.toString();
	}

	// Splits on a literal separator; a trailing empty part is not added.
	public static String[] split(String st, String separator) {
		List list = new ArrayList();
		String arr[];
		int x = st.indexOf(separator);
		// Without a separator the whole input, even empty, is the single part.
		if (x == -1)
			return (new String[] { st });

		int marker, start;
		marker = 0;

		start = marker;
		while (x != -1) {
			list.add(st.substring(marker, x));
			marker = x + separator.length();
			start = marker;
			x = st.indexOf(separator, marker);
		}
		// Only the trailing empty part is dropped: ",a,,b," with "," gives "", "a", "", "b".
		if (start != st.length())
			list.add(st.substring(marker));
		arr = new String[list.size()];
		list.toArray(arr);
		return (arr);
	}

}
