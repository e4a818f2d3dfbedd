package src;

import Tree.TreeNode;
import Tree.Tree_2;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Stack;
import java.util.Vector;

/**
* Computes an approximation of the rSPR distance between the first two trees of a nexus file,
* writing the reduction steps to an output file.
*/
public class rsprApprox
// Usage: java src.rsprApprox testFile newOutput

{
    /**
     * Running total of cut steps across all cases, printed at the end and then reset to 0.
     */
    static int COUNTSTEPS = 0;
    /**
     * Working count of leaves left in tree 1; each cherry reduction lowers it by 1 and each cut
     * case by 2.
     */
    static int REDUCEDLENGTH = 0;
    static int REDUCEDLENGTHt2 = 0;
    static Tree_2 t1 = new Tree_2();
    static Tree_2 t2 = new Tree_2();
    static Stack t1_pairs = new Stack();
    static Stack t2_pairs = new Stack();
    static LinkedList llt2 = new LinkedList();
    static int countNodesRemoved = 0;
    static int c = 0;
    /**
     * History of reduced lengths, stored as strings and parsed back with Integer.parseInt whenever
     * read.
     */
    static Vector lengthSaver = new Vector();

    public static void main(String[] args)
    {
	try (BufferedWriter w = new BufferedWriter(new FileWriter(args[1]))) {
	    String infile = args[0];
	    // Trees are read by position in the nexus file, the first as tree 1 and the second as tree
	    // 2.
	    t1 = new Tree_2();
	    lengthSaver = new Vector();
	    t1.load_nexus(infile, 1);
	    t2 = new Tree_2();
	    t2.load_nexus(infile, 2);
	    //get number of leaves of tree1, keep track of number of reduced cherries.
	    int t1_reducedLength = t1.getLeafCount();
	    // Seeding with the starting leaf count means lastElement() has a value on the first pass
	    // and the loop below can compare against it.
	    lengthSaver.add(Integer.toString(t1_reducedLength));	    
	    w.write(t1.getName() + "\t" + t2.getName() + "\n");
	    t1_pairs = new Stack();
	    getSiblingPairs(t1.getRoot(),t1_pairs);
	    t2_pairs = new Stack();
	    getSiblingPairs(t2.getRoot(),t2_pairs);
	    boolean FLAG = false;
	    int sizeSP = 0;
	    // Each pass works through all cherries of tree 1, records the new length, and repeats only
	    // if the length is still above 2, changed since the last pass, and both trees still have
	    // cherries.
	    do{
		//integrate keeping track of length of fully reduced cherry
		//check length of redcued cherry in tree t1;
		REDUCEDLENGTH = Integer.parseInt(lengthSaver.lastElement().toString());
		REDUCEDLENGTHt2 = Integer.parseInt(lengthSaver.lastElement().toString());
		w.write("Reduced length: " + REDUCEDLENGTH + "\n");
		do{
		    // Cases are only tried while the last recorded length is above 2; every call to cases
		    // pops one pair from t1_pairs.
		    if (Integer.parseInt(lengthSaver.lastElement().toString()) > 2){
			cases(t1,t2,w);
		    }
		}while(t1_pairs.size() > 0 && Integer.parseInt(lengthSaver.lastElement().toString()) > 2);		
		lengthSaver.add(Integer.toString(REDUCEDLENGTH));
		w.write(lengthSaver + "\n");
		// Stops on no progress: a length equal to the one before means the last pass reduced
		// nothing.
		if(Integer.parseInt(lengthSaver.lastElement().toString())>2 && lengthSaver.size() > 1 && lengthSaver.lastElement().toString().equals(lengthSaver.elementAt(lengthSaver.size()-2).toString()) == false ){	   
		    //now rebuild stack
		    t1_pairs = new Stack();
		    t2_pairs = new Stack();
		    getSiblingPairs(t1.getRoot(), t1_pairs);
		    getSiblingPairs(t2.getRoot(), t2_pairs);
		    FLAG = t1_pairs.size() > 0 && t2_pairs.size() > 0;
		    // Reset so the next pass counts down from 0, not from the old value.
		    REDUCEDLENGTH = 0;
		}else{
		    FLAG = false;
		}
	    }while(FLAG == true);
	    //adjust stack sizes
	    for(int k=1; k < llt2.size(); k++){
		TreeNode tt = ((TreeNode)llt2.get(k-1)).parent();
		TreeNode ts = ((TreeNode)llt2.get(k)).parent();
		if(tt == ts){ 
		    sizeSP++;
		}
	    }	
	    //end while - means there are no more cherries you can reduce
	    t1_pairs = new Stack();
	    t2_pairs = new Stack();
	    getSiblingPairs(t1.getRoot(), t1_pairs);
	    getSiblingPairs(t2.getRoot(), t2_pairs);
	    // An empty stack is written as 1, so each side of the rrSP_ pair is always at least 1.
	    if(t1_pairs.size() > 0){
		w.write("\trrSP_(" + t1_pairs.size() + ",");
	    }else{
		w.write("\trrSP_(1,");
	    }
	    if(t2_pairs.size() > 0){
		// Tree 2's figure adds the sibling pairs found among the saved leaves to its remaining
		// cherry count.
		w.write(t2_pairs.size()+sizeSP + ")");
	    }else{
		w.write("1)");
	    }
	    sizeSP = 0;
	    w.write("TOTAL # OF STEPS IS " + COUNTSTEPS);
	    System.out.println(COUNTSTEPS);
	    // Totals and the saved leaf list are static, so they are cleared here.
	    COUNTSTEPS = 0;
	    llt2 = new LinkedList();
	}catch(IOException ie)
	    {
		System.err.println(ie);
	    }
    }//end main

    //compute cases on pairs
    static void cases(Tree_2 t1, Tree_2 t2, BufferedWriter w)
    {
	String temp = null;
	//pop element from stack
	if(t1_pairs.size() > 0){
	    // Entries are "name1 name2" as pushed by getSiblingPairs, with the same names looked up in
	    // both trees.
	    temp = (String)t1_pairs.pop(); //left child right child 
	    String tokens [] = temp.split(" ");
	    TreeNode t1_n1 = t1.getNodeByName(tokens[0].trim());
	    TreeNode t1_n2 = t1.getNodeByName(tokens[1].trim());
	    TreeNode t2_n1 = t2.getNodeByName(tokens[0].trim());
	    TreeNode t2_n2 = t2.getNodeByName(tokens[1].trim());
	    Vector v = new Vector();
	    v.addElement(t2.getRoot());
	    // Checked first: a pair that is also a cherry in tree 2 is merged into one leaf in both
	    // trees, lowering the length by 1 with no step counted.
	    if(case5_TEST(t2_n1, t2_n2)){
		REDUCEDLENGTH--;
		REDUCEDLENGTHt2--;
		try{
		    w.write("case5 " + t2_n1 + " "+t2_n2 + " " + REDUCEDLENGTH + "\n");
		}catch(IOException ie)
		    {
			System.err.println(ie);
		    }
		t1.replaceNode(t1_n2);
		t2.replaceNode(t2_n2);
		t1.updateTree(t1_n1.parent(),t1_n1);	    
		t2.updateTree(t2_n1.parent(), t2_n1);
	    }else if(REDUCEDLENGTH <= 2){
		//tree 1 is down to this one cherry, which no cut may take away
	    }else if(case1_2TEST(t2_n1,t2_n2,t2.getRoot(),t1_n1,t1_n2,v)){
	    	try{
		    w.write("case 1_2 " + t2_n1 + " "+t2_n2 + "\n");	
	    	}catch(IOException ie)
		    {
			System.err.println(ie);
		    }
		checkCase1_2(t2_n1,t2_n2,t2.getRoot(), t1_n1,t1_n2,w);
	    }else if((t2_n1.parent() != t2_n2.parent()) && llt2.contains(t2_n2)){//see whether v2 in LL already, if so
		//reduce tree 1.
		try{
		    w.write("case 4 " + t2_n1 + " "+t2_n2 + "\n");	
	    	}catch(IOException ie)
		    {
			System.err.println(ie);
		    }
		case4(llt2, t1, t2, t1_n1, t1_n2, t2_n1, t2_n2);
	    }else if((t2_n1.parent() != t2_n2.parent())){ //vertices are not adjacent in t2
		try{
		    w.write("case 3 " + t2_n1 + " "+t2_n2 + "\n");	
	    	}catch(IOException ie)
		    {
			System.err.println(ie);
		    }
		case3(llt2, t1, t2, t1_n1, t1_n2, t2_n1, t2_n2);
	
		// Tree 1 is reduced only when both leaves were removed from tree 2, either from llt2 or by
		// traverseTree.
		if(countNodesRemoved > 1){
		    REDUCEDLENGTH = REDUCEDLENGTH - 2;
		    REDUCEDLENGTHt2 = REDUCEDLENGTHt2 - 2;
		    t1.removeNode(t1_n1.parent());
		    t1.updateNode_(t1_n1.parent().parent());		    
		    t1.simplyUpdateTree(t1_n1.parent().parent());
		    try{
			w.write("case3 tree1 " + COUNTSTEPS + "\n");	
		    }catch(IOException ie)
			{
			    System.err.println(ie);
			}	
		}
		// Counter is static, so it is cleared after every case 3.
		countNodesRemoved = 0;
	    }
	}
    }//end cases

    //get sibling pairs either 1/2 cherries
    static void getSiblingPairs(TreeNode n, Stack s)
    {
	String rightChild = null;
	String leftChild = null;
	for(int i=0;i<n.numberChildren();i++){
	    if(n.numberChildren() > 1 && n!=null){
		if(n.getChild(0).isLeaf()){
		    if(n.getChild(1).isLeaf()){
			// A cherry is a node whose two leaf children hold its min and max keys; the smaller
			// key's name is pushed first.
			if(n.getMin() == n.getChild(0).getKey() && n.getMax() == n.getChild(1).getKey()){ //found you!
			    //hence a cherry push to stack no because of ordered pairs
			    rightChild = n.getRightmostLeaf().toString();
			    // Node names are taken from toString() up to the first "(", so leaf names must not
			    // contain "(".
			    rightChild = rightChild.substring(0,rightChild.indexOf("(")).trim();
			    leftChild = n.getLeftmostLeaf().toString();
			    leftChild = leftChild.substring(0,leftChild.indexOf("(")).trim();
			    s.push(leftChild + " " + rightChild);//push pair to stack
			    // Returns at the first cherry under n; a deeper cherry in the same branch is found
			    // only on a later rebuild.
			    return;
			}else if((n.getMin() == n.getChild(1).getKey()) && (n.getMax() == n.getChild(0).getKey())){//found you!
			    //hence a cherry  no because of ordered pairs
			    rightChild = n.getRightmostLeaf().toString();
			    rightChild = rightChild.substring(0,rightChild.indexOf("(")).trim();
			    leftChild = n.getLeftmostLeaf().toString();
			    leftChild = leftChild.substring(0,leftChild.indexOf("(")).trim();
			    s.push(rightChild + " " + leftChild);//push pair to stack
			    return;
			}
		    }
		}
	    }
	    getSiblingPairs(n.getChild(i),s);
	}
    }//end getSiblingPairs

    //check case1 and case2 (vertices in t1 and t2 are adjacent
    static boolean case1_2TEST(TreeNode t2_n1, TreeNode t2_n2, TreeNode n, TreeNode t1_n1, TreeNode t1_n2, Vector v)
    {
	int i = 0;
	int counter = 0;
	int subTreeLevel = 0, j = 0;
	// Walks tree 2 with v as a worklist, looking for a subtree whose outer leaves are the two
	// nodes of the pair.
	do{
	    if(v.size() >= 2){
		n = (TreeNode)v.elementAt(v.size()-1);
		v.remove(v.size()-1);
		j--;
	    }else{
		n = (TreeNode)v.firstElement();
		v.remove(v.firstElement());
		j--;		  
	    }
	    //if contains leftmost and right most of v1 and v2
	    if((n.getLeftmostLeaf() == t2_n1 && n.getRightmostLeaf() == t2_n2) || (n.getLeftmostLeaf() == t2_n2 && n.getRightmostLeaf()==t2_n1) ){
		// The result comes from the static c, which must be 0 before the call and is cleared right
		// after.
		subTreeLevel = traceSubTree(n, counter);
		c = 0;
		if(subTreeLevel > 0){
		    return true;
	
		}
	    }//end check if contains leftmost and rightmost of v1 and v2
  
	    if(n.numberChildren()==2 && !n.getChild(1).isLeaf()){
		if(!n.getChild(0).isLeaf() && !n.getChild(1).isLeaf()){
		    if(!(n.getChild(0).isLeaf())){
			v.addElement(n.getChild(0));
			j++;
		    }
		    if(!(n.getChild(1).isLeaf())){
			v.addElement(n.getChild(1));
			j++;
		    }
		}else if(!n.getChild(1).isLeaf() && !v.contains(n.getChild(1))){
		    v.addElement(n.getChild(1));
		    j++;
		}
	    }else{
		if(!n.getChild(0).isLeaf()){
		    if(!v.contains(n.getChild(0))){
			v.addElement(n.getChild(0));
			j++;
		    }
		    i =  0;
		}
	    }
	}while(v.isEmpty()==false);
	return false;	
    }//end case1/2 TEST
    
    static void checkCase1_2(TreeNode t2_n1, TreeNode t2_n2, TreeNode n, TreeNode t1_n1, TreeNode t1_n2, BufferedWriter w)
    {
	int counter = 0;
	int subTreeLevel = 0;
	
	//if contains leftmost and right most of v1 and v2
	if((n.getLeftmostLeaf() == t2_n1 && n.getRightmostLeaf() == t2_n2) || (n.getLeftmostLeaf() == t2_n2 && n.getRightmostLeaf() == t2_n1)){
	
	    // Level 1 means a single internal child below n and selects case 1; 2 or more selects case
	    // 2.
	    subTreeLevel = traceSubTree(n, counter);
	    if((subTreeLevel > 0) && (subTreeLevel <= 1)){
		//CASE 1
		try{
		    w.write("Case 1\t" + n + "\t" + t1_n1.parent() + "\t" + t1_n1.parent().parent().parent() + "\n");
		}catch(IOException ie)
		    {
			System.err.println(ie);
		    }
		case1(n, t2_n1, t2_n2, t1_n1, t1_n2);
		// The pair is now cut out of tree 2, so no subtree below can hold it any more.
		return;
	    }
	    if(subTreeLevel >= 2){
		try{
		    w.write("Case 2\t" + n + "\n");
		}catch(IOException ie)
		    {
			System.err.println(ie);
		    }
		case2(n, t2_n1, t2_n2, t1_n1, t1_n2);
	    }
	    // Clears the static total used by traceSubTree before the next subtree is checked.
	    c = 0;
	}//end check if contains leftmost and rightmost of v1 and v2
	if(!n.getChild(0).isLeaf()){
	    checkCase1_2(t2_n1, t2_n2, n.getChild(0), t1_n1, t1_n2,w);
	}
	if(n.numberChildren()==2 && !n.getChild(1).isLeaf()){
	    checkCase1_2(t2_n1, t2_n2, n.getChild(1), t1_n1, t1_n2,w);
	}	
    }//end checkCase1_2
    
    //redunce case one in tree 2
    static void case1(TreeNode n, TreeNode t2_n1, TreeNode t2_n2, TreeNode t1_n1, TreeNode t1_n2)
    {
	//reduce tree 1 trace parent of t2_node to t1
	COUNTSTEPS = COUNTSTEPS  + 2;
	// One cherry removed from each tree counts as two leaves.
	REDUCEDLENGTH = REDUCEDLENGTH  - 2;	    
	REDUCEDLENGTHt2 = REDUCEDLENGTHt2 - 2;	    
	//remove & update tree 1
	t1.removeSP(t1_n1.parent());
	t1.simplyUpdateTree(t1_n1.parent().parent());	
	// Other leaves must be saved before tree 2 is cut, while they are still reachable from n.
	case1_saveEdgesLL(n, t2_n1, t2_n2);
	//remove & update tree 2 now
	t2.case1_cutEdges(n, t2_n1, t2_n2);	
    }

    //reduce case2 in tree 2
    static void case2(TreeNode n, TreeNode t2_n1, TreeNode t2_n2, TreeNode t1_n1, TreeNode t1_n2)
    {
	//Find if vertices adjacent in t1, then cut in t2
	//reduce tree 1 by cutting;
	COUNTSTEPS = COUNTSTEPS  + 2;
	REDUCEDLENGTH = REDUCEDLENGTH - 2;
	REDUCEDLENGTHt2 = REDUCEDLENGTHt2 - 2;
	//update node & node's parents from t1_n1 to t1nmax in tree 1
	//call method to reduce cherry in tree 1
	
	t1.removeSP(t1_n1.parent());
	t1.simplyUpdateTree(t1_n1.parent().parent());
	t2.cutSP_adjust(t2_n1,t2_n2);
    }
    //reduce case3 in tree 2 {ti1},{ti2} appear in different cherry pairs in tree
    static void case3(LinkedList llt2, Tree_2 t1, Tree_2 t2, TreeNode t1_n1, TreeNode t1_n2, TreeNode t2_n1 , TreeNode t2_n2)
    {
	//check if any 2 nodes in cherrt in LLl
	if(llt2.contains(t2_n1)){
	    // A leaf already saved earlier is taken from the list instead of being cut from the tree
	    // again.
	    llt2.remove(t2_n1);
	    countNodesRemoved++;
	}
	if(llt2.contains(t2_n2)){
	    llt2.remove(t2_n2);
	    countNodesRemoved++;
	}else{
	    traverseTree(t2_n1, t2_n2, t2.getRoot(), t1);
	}
    }

    //reduce case4 in tree 2 {ti2} & anotehr node in it's cherry already exists
    static void case4(LinkedList llt2, Tree_2 t1, Tree_2 t2, TreeNode t1_n1, TreeNode t1_n2, TreeNode t2_n1, TreeNode t2_n2)
    {
	if(llt2.contains(t2_n2)){
	    REDUCEDLENGTH--;
	    COUNTSTEPS++;
	    t1.replaceNode(t1_n2);
	    t1.updateTree(t1_n1.parent(),t1_n1);	    
	}
    }

    //case 5: both nodes are the children of the same parent in tree 2
    static boolean case5_TEST(TreeNode t2_n1, TreeNode t2_n2)
    {
	// True only when both leaves share a parent and their keys are that parent's min and max.
	if((t2_n1.parent()==t2_n2.parent()) && ((t2_n1.getKey()==t2_n1.parent().getMin() || (t2_n1.getKey()==t2_n1.parent().getMax()))) && ((t2_n2.getKey()== t2_n1.parent().getMax() || (t2_n2.getKey()==t2_n1.parent().getMin())))){
	    return true;
	}
	return false;
    }
   
    //save edge for case 1 in t2
    static void case1_saveEdgesLL(TreeNode n, TreeNode t2_n1, TreeNode t2_n2)
    {
	// Each leaf under n other than the pair goes into llt2 and adds one step; for example, n with
	// leaves a, b, x, y and pair a, b saves x and y for 2 steps.
	if((n.getChild(0).isLeaf())){
	    if((n.getChild(0) != t2_n1) && (n.getChild(0) != t2_n2) ){
		llt2.add(n.getChild(0)); 
		COUNTSTEPS++;
	    }
	}
	if((n.getChild(1).isLeaf())){
	    if((n.getChild(1) != t2_n1) && (n.getChild(1) != t2_n2)) {
		llt2.add(n.getChild(1));
		COUNTSTEPS++;
	    }
	}
	if(!n.getChild(0).isLeaf()){
	    case1_saveEdgesLL(n.getChild(0), t2_n1, t2_n2);
	}
	if(!n.getChild(1).isLeaf()){
	    case1_saveEdgesLL(n.getChild(1), t2_n1, t2_n2);
	}
    }
 
    //auxiliary method to trace subtree when checking for cases 1 and 2
    static int traceSubTree(TreeNode n, int counter)
    {
  	if(!n.getChild(0).isLeaf()){
	    counter++; 
	    traceSubTree(n.getChild(0), counter);
	    c++;
	}
	if(!n.getChild(1).isLeaf()){	    
	    counter++; 
	    traceSubTree(n.getChild(1), counter);
	    c++;
	}
	return c;
    }//end trace subtree;

    //traverse tree to check if any of the 2 in t2 exists already
    static void traverseTree(TreeNode t2_n1, TreeNode t2_n2, TreeNode n, Tree_2 t1)
    {
	boolean ff = false;
	// Leaves are matched by name string, not by reference.
	if(n.getChild(0).isLeaf() && (n.getChild(0).toString().equals(t2_n1.toString()) || n.getChild(0).toString().equals(t2_n2.toString()))){
	    removeNode_case3(n.getChild(0), t2, n.getChild(1));
	    ff = true;
	    COUNTSTEPS++;
	}
	if((n.numberChildren() > 1 ) && (n.getChild(1).isLeaf() && (n.getChild(1).toString().equals(t2_n1.toString()) || n.getChild(1).toString().equals(t2_n2.toString())))){
	    removeNode_case3(n.getChild(1), t2, n.getChild(0));
	    ff = true;
	    COUNTSTEPS++;
	}	    
	if(ff == true){
	    countNodesRemoved++;
	}
	if((n.numberChildren() >0 ) && (!n.getChild(0).isLeaf())){
	    traverseTree(t2_n1, t2_n2, n.getChild(0), t1);
	}
	if((n.numberChildren() > 1 ) && (!n.getChild(1).isLeaf())){
	    traverseTree(t2_n1, t2_n2, n.getChild(1), t1);
	}	
    }//end traverse tree 

    //remove a leaf from tree 2 and update the tree around its sibling
    static void removeNode_case3(TreeNode n, Tree_2 t2, TreeNode n2)
    {
	t2.removeNode(n);
	// After removing the leaf, its sibling takes its place, and keys are recomputed upward from
	// there.
	t2.updateParentOfNode(n2);
	t2.simplyUpdateTree(n2);
    }//end removeNode_case3

    static void mysubTree(TreeNode n)
    {
	if(!n.getChild(0).isLeaf()){
	    mysubTree(n.getChild(0));
	}
	if(!n.getChild(1).isLeaf()){	    
	    mysubTree(n.getChild(1));
	}
    }
}//end class
