/*
 * A node in a contact tree: each group holds its own users and optional child groups, with parent
 * links set by addChild. Member counts walk the subtree, count distinct user ids and cache them in
 * uids until resetCount. Checked counts are either stepped one at a time or recounted over the
 * subtree. Equality and hash code use only the name, so groups with the same name are equal
 * whatever their ids or members.
 */
package cn.com.belterix.clover.model;

import com.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ClassName : ContactGroup
 * Description : 联系人分组
 */
public class ContactGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String platuserid;
    /**
     * 1 means this node stands for a user; any other value makes isUser() false.
     */
    private int isUser;
    
    private long id;
    private long parentId;
    private List<ContactGroup> childs;
    private ContactGroup mParent;
    private List<User> list = new ArrayList<User>(0);
    
    /**
     * Cached distinct user ids of the whole subtree; null means not yet counted.
     */
    private List<Long> uids;

    private boolean isChecked;

    //父级节点选中的人数
    private int checkedCount;
    private boolean isLoaded;
    
    public ContactGroup() {
    	super();
	}
    
	public ContactGroup(String name) {
        super();
        this.name = name;
    }

    public ContactGroup(String name, long id) {
        super();
        this.name = name;
        this.id = id;
    }

    public ContactGroup(String name, List<User> list) {
        super();
        this.name = name;
        this.list = list;
    }

    public ContactGroup(String name, List<User> list, long id) {
        super();
        this.name = name;
        this.list = list;
        this.id = id;
    }
    
    public String getPlatuserid() {
    	return platuserid;
    }
    
    public void setPlatuserid(String platuserid) {
    	this.platuserid = platuserid;
    }
    
    public boolean isUser() {
    	return isUser == 1;
    }
    
    public void setUser(int isUser) {
    	this.isUser = isUser;
    }
    
    public boolean isLoaded() {
		return isLoaded;
	}
    
    public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
    
    /**
     * Drops the cache so the next getCount walks the tree again.
     */
    public void resetCount() {
    	if(uids != null) {
    		uids.clear();
    		uids = null;
    	}
    }
    
	/**
	 * Only the first call walks the subtree; later calls return the cache, which changes only
	 * through refreshCount. A user in two child groups counts once.
	 */
	public int getCount(){
        if(uids != null) {
        	return uids.size();
        }else {
        	uids = new ArrayList<Long>();
        	initCount(this);
        	return uids.size();
        }
    }
	
	/**
	 * With no cache this only builds the full count, and userId and increase are not applied
	 * separately.
	 */
	public void refreshCount(long userId, boolean increase) {
		if(uids != null) {
			if(increase) {
				if(!uids.contains(userId)) {
					uids.add(userId);
				}
			}else {
				// userId is boxed to Long, so remove(Object) runs and the id, not an index, is
				// removed.
				uids.remove(userId);
			}
		}else {
			uids = new ArrayList<Long>();
        	initCount(this);
		}
	}
	
	private void initCount(ContactGroup group){
        if(group.getList() != null) {
        	for (User user : group.getList()) {
				if(!uids.contains(user.getUserId())) {
					uids.add(user.getUserId());
				}
			}
        }
        // A null childs list marks a leaf; an empty list is not a leaf but loops over nothing.
        if(!group.isLeaf()) {
        	for (ContactGroup j : group.getChilds()) {
        		initCount(j);
        	}
        }else {
        	return;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public void setChilds(List<ContactGroup> childs) {
		this.childs = childs;
	}


	public List<ContactGroup> getChilds() {
		return childs;
	}

	
	
	public boolean isLeaf(){
    	return childs == null;
    }
	
	public ContactGroup getParent(){
    	return mParent;
    }
    
    public void setParent(ContactGroup parent){
    	this.mParent = parent;
    }
    
    /**
     * The first child creates the list, making this node a non-leaf. parentId copies this node's
     * id now, so set the id before adding children.
     */
    public void addChild(ContactGroup item) {
    	if(childs == null) {
    		childs = new ArrayList<ContactGroup>();
    	}
    	item.setParent(this);
    	item.setParentId(id);
    	childs.add(item);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getCheckedCount() {
        return checkedCount;
    }

    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ContactGroup other = (ContactGroup) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }
    
    /**
     * Steps the stored count by one without looking at users and never below zero, e.g. 0 with
     * false stays 0.
     */
    public int getCheckCount(boolean selected) {
    	if(selected) {
    		checkedCount++;
    	}else {
    		if(checkedCount > 0) checkedCount--;
    	}
		return checkedCount;
	}
    
    /**
     * Running total for the recursive recount; reset only by forceRefreshCheckCount.
     */
    int sgCount = 0;
    /**
     * 强制刷新选中人数
     */
    public int forceRefreshCheckCount() {
    	sgCount = 0;
    	List<Long> suids = new ArrayList<Long>();
    	getCheckCount(suids, this);
    	return sgCount;
    }
    
    /**
     * Counts checked users whose has flag is false, each user id once across the subtree through
     * suids. Called directly, sgCount is not reset, so the result adds to any earlier total.
     */
    public int getCheckCount(List<Long> suids, ContactGroup group){
    	if(!CollectionUtils.isEmpty(group.getList())) {
    		for (User user : group.getList()) {
    			if(!user.isHas() && user.isChecked() && !suids.contains(user.getUserId())) {
    				sgCount++;
    				suids.add(user.getUserId());
    			}
			}
    	}
        if(!group.isLeaf()) {
        	for (ContactGroup j : group.getChilds()) {
        		getCheckCount(suids, j);
        	}
        }
        return sgCount;
    }
    
    public long getParentId() {
		return parentId;
	}
    
    public void setParentId(long parentId) {
		this.parentId = parentId;
	}
    
}
