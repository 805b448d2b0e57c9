/*
 * Holder of one attachment id, with no setter or constructor argument.
 */
package cn.com.minovio.child.model.file;

/**
 * One uploaded file as the /attachment answer lists it.
 */
public class Attachment {
	private String attachmentId;

	public String getAttachmentId() {
		return attachmentId;
	}
}
