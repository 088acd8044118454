/*
 * Builds WorkTask objects from task JSON, either as a list (parseTasks) or as one object
 * (parseTask), both through readTask. readTask can also run on a reader already inside a larger
 * document. Nested replies go to ReplyParser, and users, pictures and attachments go to
 * EntityJsonParser, while "observers" is skipped. Once all fields are read, the executors' unique
 * ids are joined into one comma-separated string.
 */
package com.welretor.parser;

import android.util.JsonReader;

import com.welretor.dao.User;
import com.welretor.dao.WorkTask;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class WorkTaskParser {

		private String ID_KEY = "id";
		private String TITLE_KEY = "title";
		private String CONTENT_KEY = "content";
		private String CREATE_TIME_KEY = "createTime";
		private String STATUS_KEY = "status";
		private String WORK_SEQUENCE_KEY = "workSequence";
		private String WORK_REPLY_LIST_KEY = "workReplyList";
		private String RELEASE_USER_KEY = "releaseUser";
		private String OBSERVERS_KEY = "observers";
		private String IMAGES_LIST_KEY = "imagesList";
		private String EXECUTORS_KEY = "executors";
		private String ATTACHMENT_LIST_KEY = "attachmentList";
		private String COMPLETION_TIME_KEY = "completionTime";
		
		/**
		 * The JSON must be a top-level array. On an IOException the tasks parsed so far are
		 * returned, and the finally block closes the reader either way.
		 */
		public List<WorkTask> parseTasks(String json){
			List<WorkTask> ticketList = new ArrayList<WorkTask>();

			JsonReader reader = null;
			try {

				reader = new JsonReader(new StringReader(json));
				reader.beginArray();
				while (reader.hasNext()) {
					ticketList.add(readTask(reader));
				}
				reader.endArray();
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if(reader != null){
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}					
				}
			}
			
			return ticketList;
		}
		
		/**
		 * Returns null if parsing throws before readTask completes.
		 */
		public WorkTask parseTask(String json){
			WorkTask ticket = null;
			JsonReader reader = null;
			try {

				reader = new JsonReader(new StringReader(json));
				ticket = readTask(reader);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return ticket;
		}
	
		/**
		 * The reader must be at an object start; unknown keys are skipped.
		 */
		public  WorkTask readTask(JsonReader reader) throws IOException{
			reader.beginObject();
			WorkTask ticket = new WorkTask();
			while(reader.hasNext()){
				String key = reader.nextName();
				if(ID_KEY.equals(key)){
					ticket.setId(reader.nextLong());
				} else if(TITLE_KEY.equals(key)){
					ticket.setTitle(reader.nextString());
				} else if(CONTENT_KEY.equals(key)){
					ticket.setContent(reader.nextString());
				} else if(CREATE_TIME_KEY.equals(key)){
					ticket.setCreateTime(reader.nextLong());
				} else if(STATUS_KEY.equals(key)){
					ticket.setStatus(reader.nextInt());
				} else if(WORK_SEQUENCE_KEY.equals(key)){
					ticket.setWorkSequence(reader.nextString());
				} else if(WORK_REPLY_LIST_KEY.equals(key)){
					ticket.setReplies(ReplyParser.readReplies(reader));
				} else if(RELEASE_USER_KEY.equals(key)){
					ticket.setReleaseUser(EntityJsonParser.parseUser(reader));
				} else if(OBSERVERS_KEY.equals(key)){
					reader.skipValue();
				} else if(IMAGES_LIST_KEY.equals(key)){
					ticket.setImagesList(EntityJsonParser.parsePictures(reader));
				} else if(ATTACHMENT_LIST_KEY.equals(key)){
					ticket.setAttachmentList(EntityJsonParser.parseAttachmentList(reader));
				} else if(COMPLETION_TIME_KEY.equals(key)){
					ticket.setCompletionTime(reader.nextLong());
				} else if(EXECUTORS_KEY.equals(key)){
					ticket.setExecutors(EntityJsonParser.parseUserList(reader));
				} else {
					reader.skipValue();
				}
			}
			
			// This is done after the loop so the executors list is complete, whatever the key
			// order.
			fillExecutorIds(ticket);
			
			reader.endObject();
			return ticket;
		}

		/**
		 * Executors with unique ids 3 and 8 produce "3,8,", and the trailing comma is then cut to
		 * give "3,8". A null or empty list leaves executorIds untouched.
		 */
		private void fillExecutorIds(WorkTask ticket) {
			if(ticket.getExecutors() != null && ticket.getExecutors().size() > 0){
				StringBuilder sb = new StringBuilder();
				
				for (User user : ticket.getExecutors()) {
					sb.append(user.getUniqueId()).append(",");
				}
				sb.setLength(sb.length() - 1);
				
				ticket.setExecutorIds(sb.toString());
			}
			
		}
}
