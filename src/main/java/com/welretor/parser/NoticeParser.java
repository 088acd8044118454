/*
 * Builds Notice objects from server JSON with android JsonReader: parseNotices reads an array and
 * parseNotice a single object, and both delegate to readNotice. readNotice maps each known key to
 * a setter and hands the replies, the release user, images, attachments and receiver lists to
 * ReplyParser and EntityJsonParser. After all keys are read, fillReceiverStrings flattens the
 * receiving organizations and departments into semicolon-joined strings on the same Notice.
 */
package com.welretor.parser;

import android.util.JsonReader;

import com.welretor.dao.Department;
import com.welretor.dao.Notice;
import com.welretor.dao.Organization;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class NoticeParser {
	
	/**
	 * JSON keys matched by readNotice; any other key, and the observers value, is consumed with
	 * skipValue without being stored.
	 */
	private String idKey = "id";
	private String titleKey = "title";
	private String contentKey = "content";
	private String createTimeKey = "createTime";
	private String statusKey = "status";
	private String workSequenceKey = "workSequence";
	private String workReplyListKey = "workReplyList";
	private String releaseUserKey = "releaseUser";
	private String linkUrlKey = "linkUrl";
	private String observersKey = "observers";
	private String imagesListKey = "imagesList";
	private String departmentReceiversKey = "departmentReceivers";
	private String attachmentListKey = "attachmentList";
	private String organizationReceiversKey = "organizationReceivers";

	/**
	 * If an IOException occurs partway, the notices parsed so far are returned; if it occurs
	 * before the first element, the list is empty. The reader is closed in either case.
	 */
	public List<Notice> parseNotices(String json){
		List<Notice> notices = new ArrayList<Notice>();
		JsonReader reader = null;
		try {
			reader = new JsonReader(new StringReader(json));
			reader.beginArray();
			while(reader.hasNext()){
				notices.add(readNotice(reader));
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return notices;
	}
	
	/**
	 * Returns null when reading throws an IOException, because notice is only assigned after
	 * readNotice completes.
	 */
	public Notice parseNotice(String json){
		JsonReader reader = null;
		Notice notice = null;
		try {
			reader = new JsonReader(new StringReader(json));
			notice = readNotice(reader);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return notice;
	}
	
	/**
	 * Expects the reader at the start of a notice object and consumes it through its closing
	 * brace, so parseNotices can call it repeatedly inside an array. createTime is stored as the
	 * raw long from the JSON.
	 */
	public Notice readNotice(JsonReader reader) throws IOException{
		reader.beginObject();
		Notice notice = new Notice();
		while(reader.hasNext()){
			String key = reader.nextName();
			if(idKey.equals(key)){
				notice.setId(reader.nextLong());
			}else if(titleKey.equals(key)){
				notice.setTitle(reader.nextString());
			}else if(contentKey.equals(key)){
				notice.setContent(reader.nextString());
			}else if(createTimeKey.equals(key)){
				notice.setCreateTime(reader.nextLong());
			}else if(statusKey.equals(key)){
				notice.setStatus(reader.nextInt());
			}else if(workSequenceKey.equals(key)){
				notice.setWorkSequence(reader.nextString());
			}else if(workReplyListKey.equals(key)){
				notice.setReplies(ReplyParser.readReplies(reader));
			}else if(releaseUserKey.equals(key)){
				notice.setReleaseUser(EntityJsonParser.parseUser(reader));
			}else if(linkUrlKey.equals(key)){
				notice.setLinkUrl(reader.nextString());
			}else if(observersKey.equals(key)){
				reader.skipValue();
			}else if(imagesListKey.equals(key)){
				notice.setImagesList(EntityJsonParser.parsePictures(reader));
			}else if(departmentReceiversKey.equals(key)){
				notice.setReceiveDepartments(EntityJsonParser.parseDepartmentList(reader));
			}else if(attachmentListKey.equals(key)){
				notice.setAttachmentList(EntityJsonParser.parseAttachmentList(reader));
			}else if(organizationReceiversKey.equals(key)){
				notice.setReceiveOrganizations(EntityJsonParser.parseOrganizationList(reader));
			}else{
				reader.skipValue();
			}
		}
		//以";"分隔部门，机构等等
		fillReceiverStrings(notice);
		reader.endObject();
		return notice;
	}

	/**
	 * 填充机构，部门，名称等字串
	 */
	private void fillReceiverStrings(Notice notice) {
		// The receivers string lists organization names first, then department names, while the
		// other two strings hold organization numbers and department ids. Example: organizations
		// [A with number 10] and departments [X id 5, Y id 7] give receivers "A;X;Y",
		// organizations "10" and departments "5;7".
		StringBuilder receiverStrSB = new StringBuilder();
		StringBuilder organizationStrSB = new StringBuilder();
		StringBuilder departmentStrSB = new StringBuilder();
		if(notice.getReceiveOrganizations() != null && notice.getReceiveOrganizations().size() > 0){
			for(Organization orginazaiton : notice.getReceiveOrganizations()){
				receiverStrSB.append(orginazaiton.getOrganizationName());
				receiverStrSB.append(";");
				
				organizationStrSB.append(orginazaiton.getOrganizationNo());
				organizationStrSB.append(";");
			}
		}
		
		if(notice.getReceiveDepartments() != null && notice.getReceiveDepartments().size() > 0){
			for(Department department : notice.getReceiveDepartments()){
				receiverStrSB.append(department.getDepartmentName());
				receiverStrSB.append(";");
				
				departmentStrSB.append(department.getDepartmentId());
				departmentStrSB.append(";");
			}
		}
		
		// Every entry is followed by ';', so one trailing character is dropped from each non-empty
		// builder; with no receivers all three strings are set to "" rather than null.
		if(receiverStrSB.length() > 0)
			receiverStrSB.setLength(receiverStrSB.length() - 1);
		if(departmentStrSB.length() > 0)
			departmentStrSB.setLength(departmentStrSB.length() - 1);
		if(organizationStrSB.length() > 0)
			organizationStrSB.setLength(organizationStrSB.length() - 1);
		
		notice.setReceivers(receiverStrSB.toString());
		notice.setOrganizations(organizationStrSB.toString());
		notice.setDepartments(departmentStrSB.toString());
	}
}
