/*
 * Supplies the server addresses shared by official educations, leaving identity, region, features
 * and modules to subclasses. All URLs derive from one base B: B/child_spring for the general
 * service and B/child_spring_education for the education service, each with /rest and /file
 * beneath.
 */
package cn.com.minovio.child.education;

public abstract class OfficialEducation implements Education {

	/**
	 * Read once when the class is initialized, so the child.server.url system property must be set
	 * before first use; otherwise the default base is used.
	 */
	private static String URL = System.getProperty("child.server.url", "http://www.service.example");

	private static String URL_ROOT = URL + "/child_spring";
	private static String URL_REST = URL_ROOT + "/rest";
	private static String URL_FILE = URL_ROOT + "/file";
	private static String URL_EDUCATION_ROOT = URL + "/child_spring_education";
	private static String URL_EDUCATION_REST = URL_EDUCATION_ROOT + "/rest";
	private static String URL_EDUCATION_FILE = URL_EDUCATION_ROOT + "/file";

	@Override
	public String getRootUrl() {
		return URL_ROOT;
	}

	@Override
	public String getRestUrl() {
		return URL_REST;
	}

	@Override
	public String getFileUrl() {
		return URL_FILE;
	}

	@Override
	public String getEducationRootUrl() {
		return URL_EDUCATION_ROOT;
	}

	@Override
	public String getEducationRestUrl() {
		return URL_EDUCATION_REST;
	}

	@Override
	public String getEducationFileUrl() {
		return URL_EDUCATION_FILE;
	}
	
	@Override
	public String getCopyrightUrl() {
		return getEducationRootUrl() + "/education/" + getCode() + "/copyright.html";
	}

	@Override
	public String getAgreementUrl() {
		return getEducationRootUrl() + "/education/" + getCode() + "/agreement.html";
	}

	@Override
	public String getInstallQrcodeUrl() {
		return getEducationRootUrl() + "/education/" + getCode() + "/install_qrcode.png";
	}

	@Override
	public String getInstallUrl() {
		return getEducationRootUrl() + "/education/" + getCode() + "/install.html";
	}

	
}
