/*
 * Plain holder for the profile fields to upload, all empty strings by default.
 */
package cn.soltetro.protocol;

/** 修改资料：昵称、性别、生日、兴趣、行业、职业 */
public class UploadUserInfoData {
	public String unk = "";
	public String usx = "";
	public String ubd = "";
	public String uir = "";
	public String uit = "";
	public String uop = "";
}
