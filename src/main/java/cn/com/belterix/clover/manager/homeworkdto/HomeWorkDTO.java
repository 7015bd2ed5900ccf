package cn.com.belterix.clover.manager.homeworkdto;

/**
 * A homework in the list: title, subject, teacher and dates, its star mark, how many students
 * it went to (stdCount) and handed in (submitCount), and whether the user has opened it
 * (readed, 1 read).
 */
public class HomeWorkDTO {

	private String id;
	private String title;
	private String subject;
	private String authorName;
	private long dateline;
	private String end;
	private int star;
	private String stdCount;
	private int submitCount;
	private int readed;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSubject() {
		return subject;
	}

	public String getAuthorName() {
		return authorName;
	}

	public long getDateline() {
		return dateline;
	}

	public int getStar() {
		return star;
	}

	public String getStdCount() {
		return stdCount;
	}

	public int getSubmitCount() {
		return submitCount;
	}

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}
}
