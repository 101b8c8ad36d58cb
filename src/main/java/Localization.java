import java.io.InputStream;

// Localization of strings
public class Localization {

	public static String displayStrings[] = null;
	public static String keyStrings[] = null;
	public static String fallbackFile = "english.txt"; // Default language file
	// Language table contains alternating ISO language codes and language
	// files
	public static String languageCode = "en";
	/**
	 * Index i selects code 2*i and file 2*i+1; for example, index 2 gives "es" and "spanish.txt".
	 */
	public static String languageTable[] = {
		"en", "english.txt",
		"fr", "french.txt",
		"es", "spanish.txt",
		"de", "german.txt",
	};

	/**
	 * Reads exactly 36 entries after a two-byte header; a file with fewer entries throws, and the
	 * caller then falls back.
	 */
	private static String[] readTable(InputStream is) throws Exception {
		// Skip the signature
		is.skip(2);
		String table[] = new String[36];		
		for (int i = 0; i < table.length; i++) {
			table[i] = readEntry(is);
		}
		return table;
	}
	
	public static String getStringAt(int i) {
		// Out-of-range indices give an empty string, but negative ones are not checked.
		if (i < displayStrings.length) {
			return displayStrings[i];
		} else {
			// Invalid index
			return "";
		}
	}

	/**
	 * Linear search over the key table; keys and display strings share indices. Returns null when
	 * a key is missing, and also needs both tables loaded.
	 */
	public static String get(String key) {
		// Find the key and return the matching display string
		for (int i = 0; i < displayStrings.length; i++) {
			if (key.equals(keyStrings[i])) {
				return displayStrings[i];
			}		
		}
		System.out.println("Language string not found \""+key+"\"");
		return null;
	}

	/**
	 * Reads two bytes per character, low byte first. A tab, CR or LF with a zero high byte ends
	 * the entry; the same byte with a nonzero high byte is kept as text.
	 */
	private static String readEntry(InputStream is) throws Exception {
		String str = "";
		int ch = 0, high = 0;

		while (true) {
			ch = is.read();
			if (ch == -1)
				throw new java.io.EOFException();
			high = is.read() << 8;
			// If separator reached, do
			if ((ch == '\t') || (ch == '\n') ||
				(ch == '\r')) {
				// Only a separator when the high byte is zero
				if (high == 0)
					break;
			}
			// Recombine UTF-16 from the little endian file
			str = str + (char) (high | ch);
		}

		// If tab read as separator
		if (ch == '\t') {
			// Skip the two characters following the tab
			is.skip(4);
		} else {
			// Skip line termination
			is.skip(2);
		}
		return str;
	}

	// Simple getter and setter for language code
	public static void setLanguage(int i) {
		// Assumes i is within half the table length; a larger index throws.
		languageCode = Localization.languageTable[i * 2];
	}

	public static String getLanguageCode() {
		return languageCode;
	}

	/**
	 * Display strings come from the selected language and keys always come from the English file,
	 * so entries are matched by position across the two files.
	 */
	public static void load() {
		InputStream is;
		// Loop for language elements
		for (int i = 0; i < Localization.languageTable.length / 2; i++) {
			// If selected language found in language table
			if (languageCode.equals(Localization.languageTable[i * 2])) {
				// Use the filename field read from table
				String str = Localization.languageTable[i * 2 + 1];
				try {
					// Try using the specified language
					is = str.getClass().getResourceAsStream("/languages/" + str);
					displayStrings = Localization.readTable(is);
					is.close();
				} catch (Exception e) {
					try {
						// Failed, fall back to English
						is =
							str.getClass().getResourceAsStream("/languages/english.txt");
						displayStrings = Localization.readTable(is);
						is.close();
					} catch (Exception f) {
						// When the English fallback also fails, displayStrings keeps its previous
						// value.
						System.out.println(e);
					}
				}
			}
		}
		try {
			// Load all fallback language keys
			is = Localization.fallbackFile.getClass().getResourceAsStream("/languages/" + fallbackFile);
			keyStrings = Localization.readTable(is);
			is.close();
		} catch (Exception e){
			// Keys could not be loaded, nothing more to try
		}
	}
}
