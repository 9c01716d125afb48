package kacang.util;

public class FileParser {
	public static FileParser parser;

	public static FileParser getInstance() {
		if (parser == null) {
			parser = new FileParser();
		}
		return parser;
	}

	/** Strips any unrequired file path
	 *  @param path The full file path with /..
	 *  @return The file name without the directory paths
	 */
	public synchronized String parseFile(String path) {
		while (path.indexOf("/") != -1) {
			path = path.substring(path.indexOf("/")+1, path.length());
		}

		return path;
	}
}
