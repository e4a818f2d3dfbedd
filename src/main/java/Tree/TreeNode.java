package Tree;

import java.util.Vector;

/**
* A node of a rooted tree read by Tree_2. Keys number the nodes in the order they are read;
* min and max are the smallest and largest leaf keys below the node, kept up to date by Tree_2.
*/
public class TreeNode
{
    String name = "";
    int key = 0;
    int min = 0;
    int max = 0;
    TreeNode parent = null;
    /**
     * Children in reading order; getChild, getLeftmostLeaf and getRightmostLeaf depend on that
     * order.
     */
    Vector children = new Vector();

    public TreeNode parent()
    {
	return parent;
    }

    public int numberChildren()
    {
	return children.size();
    }

    public TreeNode getChild(int i)
    {
	return (TreeNode)children.elementAt(i);
    }

    /**
     * A node whose last child was removed also counts as a leaf here, though its min and max are
     * then left unchanged.
     */
    public boolean isLeaf()
    {
	return children.isEmpty();
    }

    public int getKey()
    {
	return key;
    }

    public int getMin()
    {
	return min;
    }

    public int getMax()
    {
	return max;
    }

    /**
     * Follows the first child at each level, so this ends at the leaf with the smallest key below
     * this node.
     */
    public TreeNode getLeftmostLeaf()
    {
	TreeNode n = this;
	while(!n.isLeaf()){
	    n = n.getChild(0);
	}
	return n;
    }

    public TreeNode getRightmostLeaf()
    {
	TreeNode n = this;
	while(!n.isLeaf()){
	    n = n.getChild(n.numberChildren()-1);
	}
	return n;
    }

    //name then key, e.g. a(3); an unnamed inner node gives (1)
    public String toString()
    {
	return name + "(" + key + ")";
    }
}//end class
