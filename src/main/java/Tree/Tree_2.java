package Tree;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* A rooted tree read from a nexus file, with the cuts and merges that rsprApprox makes on it.
* A node taken out of the tree keeps its own parent link and children.
*/
public class Tree_2
{
    String name = null;
    TreeNode root = null;
    Hashtable leaves = new Hashtable();

    //read the i-th (from 1) "tree NAME = NEWICK;" statement of a nexus file
    public void load_nexus(String file, int i) throws IOException
    {
	// Strips bracketed comments such as [&R] so they are not read as labels.
	String text = new String(Files.readAllBytes(Paths.get(file))).replaceAll("\\[[^\\]]*\\]", "");
	// Group 1 is the tree name, group 2 the Newick text up to the next ';'. "begin trees;" never
	// matches because whitespace must follow "tree".
	Matcher m = Pattern.compile("(?i)\\btree\\s+([^\\s=]+)\\s*=([^;]*);").matcher(text);
	// With i of 0 or less nothing is found, and m.group then throws IllegalStateException.
	for(int k = 0; k < i; k++){
	    if(!m.find()){
		throw new IOException(file + " holds fewer than " + i + " trees");
	    }
	}
	name = m.group(1);
	// Drops whitespace and branch lengths, e.g. "a:1" becomes "a".
	String newick = m.group(2).replaceAll("\\s", "").replaceAll(":[^,()]*", "");
	TreeNode n = null;
	int key = 0;
	String prev = "";
	// Each token is one of "(", ")", "," or a run of label characters.
	Matcher t = Pattern.compile("[(),]|[^(),]+").matcher(newick);
	while(t.find()){
	    String tok = t.group();
	    if(tok.equals(")")){
		// All children of n are read by now, so its min and max can be set. The walk continues up
		// to the root.
		simplyUpdateTree(n);
		n = n.parent;
	    }else if(!tok.equals(",") && !prev.equals(")")){//a label right after ")" names an inner node: skipped
		TreeNode c = new TreeNode();
		// Keys count "(" and leaves together from 1. In ((a,b),(c,d)), a is 3, b is 4, c is 6 and
		// d is 7.
		c.key = ++key;
		c.parent = n;
		if(n == null){
		    root = c;
		}else{
		    n.children.add(c);
		}
		if(tok.equals("(")){
		    n = c;
		}else{
		    c.name = tok;
		    c.min = c.key;
		    c.max = c.key;
		    // A repeated leaf name replaces the earlier entry.
		    leaves.put(tok, c);
		}
	    }
	    prev = tok;
	}
    }//end load_nexus

    public String getName()
    {
	return name;
    }

    public TreeNode getRoot()
    {
	return root;
    }

    public int getLeafCount()
    {
	return leaves.size();
    }

    //the leaf of that name, also after it has been cut out of the tree
    public TreeNode getNodeByName(String name)
    {
	return (TreeNode)leaves.get(name);
    }

    //take n out of its parent's children
    public void removeNode(TreeNode n)
    {
	n.parent.children.remove(n);
    }

    //take out the leaf n of a cherry that is merged into its sibling
    public void replaceNode(TreeNode n)
    {
	removeNode(n);
    }

    //n, the one child left in p, takes p's place
    public void updateTree(TreeNode p, TreeNode n)
    {
	n.parent = p.parent;
	if(p.parent == null){
	    root = n;
	}else{
	    // indexOf matches by identity, so n takes p's slot and sibling order is kept.
	    p.parent.children.set(p.parent.children.indexOf(p), n);
	}
	simplyUpdateTree(n);
    }

    public void updateParentOfNode(TreeNode n)
    {
	updateTree(n.parent, n);
    }

    public void updateNode_(TreeNode p)
    {
	updateTree(p, p.getChild(0));
    }

    //recompute min and max from n up to the root
    public void simplyUpdateTree(TreeNode n)
    {
	// Leaves keep the key they were given when read.
	for(; n != null; n = n.parent){
	    if(!n.isLeaf()){
		n.min = n.getChild(0).min;
		n.max = n.getChild(0).max;
		for(int i = 1; i < n.numberChildren(); i++){
		    n.min = Math.min(n.min, n.getChild(i).min);
		    n.max = Math.max(n.max, n.getChild(i).max);
		}
	    }
	}
    }

    //cut n off the tree; its parent, left with one child, is replaced by that child
    public void removeSP(TreeNode n)
    {
	removeNode(n);
	// n.parent still names the old parent, because removeNode only edits the children list.
	updateNode_(n.parent);
    }

    public void cutSP_adjust(TreeNode n1, TreeNode n2)
    {
	// n1 is cut and its parent spliced out before n2 is cut.
	removeSP(n1);
	removeSP(n2);
    }

    //the other leaves below n are already saved by rsprApprox.case1_saveEdgesLL
    public void case1_cutEdges(TreeNode n, TreeNode n1, TreeNode n2)
    {
	cutSP_adjust(n1, n2);
    }
}//end class
