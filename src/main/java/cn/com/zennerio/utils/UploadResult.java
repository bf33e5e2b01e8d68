package cn.com.zennerio.utils;

/**
 * A server answer such as {@code <result>success</result><info>text</info>}. Posts that create a
 * review also give {@code <reviewid>} and {@code <uploaded>} (true when the app file is already
 * on the server).
 */
public class UploadResult {
	private boolean result;
	private String text = "";
	private String reviewID;
	private boolean uploaded;

	public void parseResult(String response) {
		if (response == null) {
			response = "";
		}
		// Uses contains, so "success" surrounded by other text still counts as a success.
		result = StringUtil.CutStringDoSomething(response, "<result>", "</result>").contains("success");
		text = StringUtil.CutStringDoSomething(response, "<info>", "</info>");
		// Stays null when the answer has no <reviewid> tag, so callers can tell that no review was
		// created.
		reviewID = response.contains("<reviewid>") ? StringUtil.CutStringDoSomething(response, "<reviewid>", "</reviewid>") : null;
		// Only the exact text "true" counts; "True" or padded text reads as false.
		uploaded = "true".equals(StringUtil.CutStringDoSomething(response, "<uploaded>", "</uploaded>"));
	}

	public boolean isResult() {
		return result;
	}

	public String getText() {
		return text;
	}

	public String getReviewID() {
		return reviewID;
	}

	public boolean getUploaded() {
		return uploaded;
	}
}
