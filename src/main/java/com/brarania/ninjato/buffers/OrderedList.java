/*
 * Singly linked list kept in ascending order of an integer level given with each element. add
 * walks from the head and inserts the new element after every element whose level is less than or
 * equal to its own, so equal levels keep their insertion order. The inner Iterator walks from the
 * head it reads when created or reset.
 */
package com.brarania.ninjato.buffers;

public class OrderedList<E> {
	private int count = 0;
	
	private class Element{
		public int level;
		public E object;
		public Element next = null;
	}
	
	private Element head;	
	
	public void clear() {
		head = null;
		count = 0;
	}
	
	public int size(){
		return count;
	}
	
	public class Iterator{
		public Element current;
		
		public Iterator(){
			current = head;
		}
		
		public void reset(){
			current = head;
		}
		
		public boolean hasNext(){
			if(current == null)
				return false;
			return true;
		}
		
		public E next(){
			Element ret = current;
			current = current.next;
			return ret.object;
		}
	}
	
	public Iterator iterator(){
		return new Iterator();
	}
	
	public void add(E obj, int level){
		if(head == null){
			head = new Element();
			head.object = obj;
			head.level = level;
		}else{
			Element current = head;
			Element prev = head;
			// A level below the head's becomes the new head; count is raised here because this
			// branch returns early.
			if (current.level > level){
				prev = head;
				head = new Element();
				head.next = prev;
				head.object = obj;
				head.level = level;
				count ++;
				return;
			}else{
				// For example, adding level 2 to levels 1,2,3 stops at 3 and gives 1,2,2,3, with
				// the new element after the old 2.
				while(current != null && current.level <= level){
					prev = current;
					current = current.next;
				}
				prev.next = new Element();
				prev.next.object = obj;
				prev.next.level = level;
				prev.next.next = current;
			}
		}
		count ++;
	}
	
	/**
	 * Only the first element whose object equals obj is unlinked; when nothing matches, the list
	 * and count stay unchanged.
	 */
	public void remove(E obj){
		Element current = head;
		if(current.object.equals(obj)){
			head = current.next;
			count --;
		}else{
			while(current != null && current.next != null){
				if(current.next.object.equals(obj)){
					current.next = current.next.next;
					count --;
					return;
				}
				current = current.next;
			}
		}
	}
}
