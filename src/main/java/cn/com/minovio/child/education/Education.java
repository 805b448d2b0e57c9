/*
 * Describes one education deployment the app can run as: its code and name, its region, which
 * features and logos are shown, the server base URLs, and the module and page lists it offers.
 */
package cn.com.minovio.child.education;

import java.util.List;

public interface Education {

	/**
	 * Region levels, sent as the level parameter of region queries; RegionSelectActivity also
	 * treats level n as matching the first 2n characters of a region code.
	 */
	public static final int PROVINCE = 1;
	public static final int CITY = 2;
	public static final int COUNTY = 3;

	String getCode();

	String getName();

	int getRegionLevel();

	/**
	 * RegionSelectActivity reads this code's trailing zero pairs to decide how far region lists
	 * are narrowed.
	 */
	String getRegionCode();

	void setRegionCode(String regionCode);

	String getRegionName();

	void setRegionName(String regionName);

	boolean isElectiveAvailable();

	boolean isPushAvailable();

	boolean isMessageAvailable();

	boolean isMessageTeacherAvailable();

	boolean isMessageParentsAvailable();

	boolean isUsernameChangeable();
	
	int getLoginLogoId();

	boolean isLoginLogoVisible();

	int getIndexLogoId();

	int getAnonymousFragmentId();

	boolean isIndexLogoVisible();

	boolean isHeadEnable();
	
	String getRootUrl();

	String getRestUrl();

	String getFileUrl();

	String getEducationRootUrl();

	String getEducationRestUrl();

	String getEducationFileUrl();

	String getMediaUrl();

	boolean isCopyrightVisible();

	String getCopyrightUrl();

	boolean isAgreementVisible();

	String getAgreementUrl();

	boolean isMobileVisible();

	boolean isMobileTeacherVisible();

	boolean isMobileParentsVisible();

	String getInstallQrcodeUrl();

	String getInstallUrl();

	String getWebsiteUrl();

	List<Module> getUserModuleList();

	List<Module> getClassesTeacherModuleList();

	List<Module> getClassesParentsModuleList();

	List<FragmentModule> getSchoolTeacherFragmentModuleList();

	List<FragmentModule> getSchoolParentFragmentModuleList();

	List<EducationModule> getDefaultPageItems();

	List<EducationModule> getHomePageItems();

	void setHomePageItems(List<EducationModule> homePageItems);

	void setName(String name);

	void setCode(String code);

}
