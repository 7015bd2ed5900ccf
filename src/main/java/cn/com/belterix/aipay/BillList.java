package cn.com.belterix.aipay;

/**
 * Learning-bean bills; the server sends a list of {@link BillBean}.
 */
public class BillList {

	/** One bill: what it was for, the beans it added (positive) or spent (negative), and when. */
	public static class BillBean {
		private String title;
		private long amount;
		private String time;

		public String getTitle() {
			return title;
		}

		public long getAmount() {
			return amount;
		}

		public String getTime() {
			return time;
		}
	}
}
