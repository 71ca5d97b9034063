// Debug output: a tag and the rows of a record table to System.out.
final class Logger {
	static void log(Object[] rows, String tag) {
		StringBuffer sb = new StringBuffer(tag);
		for (int i = 0; rows != null && i < rows.length; i++) {
			sb.append(i > 0 ? " ; " : "");
			if (rows[i] instanceof Object[]) {
				Object[] row = (Object[]) rows[i];
				for (int j = 0; j < row.length; j++) {
					sb.append(j > 0 ? "," : "").append(row[j]);
				}
			} else {
				sb.append(rows[i]);
			}
		}
		System.out.println(sb.toString());
	}
}
