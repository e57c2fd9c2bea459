/*
 * Keeps a table from partition number to member index. afterInitCS sizes the table from the
 * "partitionCount" attribute, and it must run before setMembers. The first setMembers call fills
 * the table round-robin. Each later call rebuilds the table round-robin over the new list and
 * prints, for each partition, whether its owner changed. printPartitionRef reads the current table
 * and list.
 */
package com.lanbelor.cache.distributed;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Assigns a fixed number of partitions round-robin to the members and
 * reports which partitions move to another member when the member list
 * changes.
 */
public class DistributedCacheManager extends SusiResourceImpl{

	private static final long serialVersionUID = 1L;
	
	private int partitionCount;
	private List<?> memberList = null;
	/**
	 * Entry i is the index in memberList of the member that owns partition i; setMembers uses the
	 * empty array to detect that afterInitCS has not run.
	 */
	private int[] partitions = new int[0];

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		partitionCount = getAttrValIntNotNull("partitionCount");
		partitions = new int[partitionCount]; 
	}
	
	
	public void setMembers(List<?> memberList){
		
		// Lists compare by content, so mutating the stored list in place would make it equal to
		// itself here; main clones the list before adding a member for that reason.
		if(this.memberList!=null){
			if(this.memberList.equals(memberList)){
				throw new IllegalArgumentException("new memberList cannot equal old member list");
			}
		}

		if(partitions.length==0){
			throw new IllegalArgumentException("partitions not initialized - afterInitCS not called ??");
		}
		
		// With no more members than partitions, round-robin gives every member at least one
		// partition.
		if(memberList.size()>partitions.length){
			throw new IllegalArgumentException("member count cannot be bigger than partition size");
		}
		
		if(this.memberList==null){
			this.memberList = memberList;

			int memberPointer = 0;
			
			// Example: 12 partitions over 4 members gives owners 0,1,2,3,0,1,2,3,0,1,2,3.
			for(int part=0;part<partitions.length;part++){
				partitions[part] = memberPointer;
				if(memberPointer==memberList.size()-1){
					memberPointer = 0;
				}else{
					memberPointer++;
				}
			}
			
		}else{
			
			System.out.println(this.memberList.size()+", ");
			
			// The old list and array are kept so each partition's previous owner can be looked up
			// by its old index.
			List<?> oldMembers = this.memberList;
			int[] oldPartitions = partitions;
			
			this.partitions = new int[partitionCount]; 
			this.memberList = memberList;
			
			int memberPointer = 0;
			
			System.out.println(this.memberList.size()+", "+oldMembers.size());
			
			for(int part=0;part<partitions.length;part++){
				
				partitions[part] = memberPointer;
				Object newMember = memberList.get(memberPointer);
				Object oldMember = oldMembers.get(oldPartitions[part]);
				
				// Owners are compared as member objects, not indices, so reordering the same
				// members also reports moves; with 4 then 5 members, partitions 0-3 stay and 4-11
				// move.
				if(oldMember.equals(newMember)){
					//same element
					System.out.println("partition ["+part+"] stays at member '"+newMember+"'");
				}else{
					// relocate partition
					System.out.println("partition ["+part+"] is moved from old member '"+oldMember+"' to new member '"+newMember+"'");
				}
				
				if(memberPointer==memberList.size()-1){
					memberPointer = 0;
				}else{
					memberPointer++;
				}
			}
		}
	}
	
	
	public StringBuffer printPartitionRef(){
		StringBuffer buffer = new StringBuffer();
		
		// Counts partitions per member index; 12 partitions over 5 members gives 3,3,2,2,2.
		int[] stat = new int[memberList.size()];
		
		for(int i=0;i<partitions.length;i++){
			buffer.append("partition ["+i+"] is referenced to member '"+memberList.get(partitions[i])+"'\n");
			stat[partitions[i]] = stat[partitions[i]]+1;
		}

		for(int i=0;i<stat.length;i++){
			buffer.append("member ["+memberList.get(i)+"] holds '"+stat[i]+"' partitions\n");
		}
		
		return buffer;
	}
	
	
	public static void main(String[] args) throws Exception {
		DistributedCacheManager cacheManager = new DistributedCacheManager();
		ArrayList<String> members = new ArrayList<String>();
		members.add("node 1");
		members.add("node 2");
		members.add("node 3");
		members.add("node 4");
		
		

		cacheManager.setAttribute("partitionCount","12");
		cacheManager.setAttribute("replicationCount","0");
		cacheManager.afterInitCS();

		cacheManager.setMembers(members);
		System.out.println(cacheManager.printPartitionRef().toString());
		
		members = (ArrayList<String>) members.clone();
		members.add("node 5");
		cacheManager.setMembers(members);
		System.out.println(cacheManager.printPartitionRef().toString());
	}
}
