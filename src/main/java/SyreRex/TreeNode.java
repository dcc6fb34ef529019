/*
 * Holds one node of a binary tree read from a zlib-compressed text file. buildHash parses each
 * line into a node keyed by id, and buildTree then links the children from the root down and sums
 * case and control counts. The layout passes labelX, labelYequal or labelY, and computeRootX with
 * setTreeX fill in coordinates. clearTipBounds followed by setTipBounds gives each tip its
 * interval, and getTipInfo reports it. labelX shares the static record counter across every tree.
 */
package SyreRex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

public class TreeNode {
    
    int nodeID; //the ID for this TreeNode
    float timeL;
    int position;
    int leftCID; //Left child CID
    int rightCID; //Right child CID
    String sequence;//only has value for the tip node
    
    int leftRec;
    int rightRec;
    
    float status; //Status
    int casen;
    int controln;
    
    TreeNode leftNode;
    TreeNode rightNode;
    
    int left_count;
    int right_count;
    
    int x_val;
    float x_coord=0; //x_coord
    float y_coord=0; //y_coord

    /**
     * Static, so it is shared by every TreeNode. labelX only ever increments it.
     */
    static float record = 0; 	// keeps track of the x for leaves so far

    int min_x;
    int max_x;

    float min_t;
    float max_t;

    int leftBound;
    int rightBound;
    
    public TreeNode(int nodeID,  float time_length, int cid_left, int cid_right, int leftRec, int rightRec, String sequence, float status) {

	this.nodeID=nodeID;
	this.timeL=time_length;
	this.leftCID=cid_left;
	this.rightCID=cid_right;
	
	this.leftRec=leftRec;
	this.rightRec=rightRec;

	this.sequence=sequence;
	
	this.status = status;
    }

    /**
     * Resolves child ids through the hash, recursively, before counting. A child id of -1 means no
     * child on that side.
     */
    public static void buildTree(TreeNode node, NodeHash hash) {
	TreeNode left=null;
	TreeNode right=null;
	if (node.leftCID!=-1) {
            left=(TreeNode)hash.get(new Integer(node.leftCID));
            buildTree(left,hash);
        }
	if (node.rightCID!=-1) {
            right=(TreeNode)hash.get(new Integer(node.rightCID));
            buildTree(right,hash);
        }

        node.leftNode=left;
        node.rightNode=right;
        if (left==null) {
            // A tip counts as a case when status is above 0.5 and as a control otherwise,
            // including the default -1. Tips of status 1.0 and 0.0 give their parent casen 1 and
            // controln 1.
            node.casen = node.status>0.5 ? 1 : 0;
            node.controln = 1-node.casen;
        } else {
            node.casen = left.casen+right.casen;
            node.controln = left.controln+right.controln;
        }
    }
    
    public void printInfo() {
	System.out.println(""+nodeID+"    "+x_coord+"    "+timeL*100+"   "+sequence);
    }
    
    //to label the x coordinates (for leaves and for ancestors)
    public void labelX() {
	// Leaves get consecutive x values in left-to-right order, and a parent sits midway between its
	// two children. With record at 0, tips A and B get 0 and 1, and their parent 0.5. Internal
	// nodes need both children.
	if (leftNode==null) {
            this.x_coord = record;
            record += 1;
        }
	else {
            leftNode.labelX();
            rightNode.labelX();
            x_coord = (leftNode.x_coord + rightNode.x_coord)/2;
        }
    }
    
    /* equal separation for y */
    public float labelYequal() {
	// Gives the height in edges: a leaf is 0, and a parent is 1 plus its taller child. A parent of
	// two leaves gets 1, and its own parent gets 2.
	float lefty = 0;
        if (leftNode != null) {
            lefty = leftNode.labelYequal();
            lefty += 1;
        }
        float righty = 0;
        if (rightNode != null) {
            righty = rightNode.labelYequal();
            righty += 1;
        }
        if (lefty >= righty)
            y_coord = lefty;
        else
            y_coord = righty;
	return y_coord;
    }

    public void labelY(int scalePower, float outgroupDist) {
        // Compresses time by taking the scalePower-th root. On the first call, outgroupDist = -1
        // is replaced by timeL / y, so this node's y equals its own timeL. For example, with
        // scalePower 2 and timeL 4, y = 2, the factor becomes 2, and y ends at 4. A child with
        // timeL 1 then gets 1 * 2 = 2.
        y_coord = (float)Math.pow(timeL, 1/(double)scalePower);
	if (outgroupDist == -1)
	    outgroupDist = timeL/y_coord;
	y_coord *= outgroupDist;
	if (leftNode != null) {
	    leftNode.labelY(scalePower, outgroupDist);
	}
        if (rightNode != null) {
	    rightNode.labelY(scalePower, outgroupDist);
	}
    }

    public float getMaxX() {
	// Follows the rightmost chain. After labelX this is the largest leaf x.
	if (rightNode == null) return x_coord;
	return rightNode.getMaxX();
    }

    public void clearTipBounds() {
        // Resets every node that lacks a child. Run it before setTipBounds so that tips it never
        // reaches read 0:0 instead of values left from an earlier call.
        if (leftNode == null || rightNode == null) { //tip node
            this.leftBound = 0;
            this.rightBound = 0;
        }
        else {
            leftNode.clearTipBounds();
            rightNode.clearTipBounds();
        }
    }
    
    public void setTipBounds(int leftBound, int rightBound) {

        if (leftNode == null || rightNode == null) { //tip node
            this.leftBound = leftBound;
            this.rightBound = rightBound;
        }
        else {
            //Left node
            int leftLeftBound;
            // Each child's interval is the overlap of the incoming [leftBound, rightBound] with
            // the child's own [leftRec, rightRec]. Bounds [0, 100] and a child range [20, 150]
            // give [20, 100].
            if (leftNode.leftRec < leftBound)
                leftLeftBound = leftBound;
            else
                leftLeftBound = leftNode.leftRec;
            int leftRightBound;
            if (leftNode.rightRec < rightBound)
                leftRightBound = leftNode.rightRec;
            else
                leftRightBound = rightBound;
            //Always check if leftbound>rightbound here
            if(leftLeftBound<leftRightBound) {
                leftNode.setTipBounds(leftLeftBound, leftRightBound);
            }

            //Right node
            int rightLeftBound;
            if (rightNode.leftRec < leftBound)
                rightLeftBound = leftBound;
            else
                rightLeftBound = rightNode.leftRec;
            int rightRightBound;
            if (rightNode.rightRec < rightBound)
                rightRightBound = rightNode.rightRec;
            else
                rightRightBound = rightBound;
            //Always check if leftbound>rightbound here
            if(rightLeftBound>=rightRightBound) {
                return;
            }
            rightNode.setTipBounds(rightLeftBound, rightRightBound);
        }
    }

    public void getTipInfo(Vector tipInfo) {
        if(tipInfo==null) return;

        if(leftNode==null && rightNode==null) {
            // Adds one "id:status:leftBound:rightBound:sequence" entry per leaf, in left-to-right
            // order.
            tipInfo.add(new String(""+nodeID+":"+status+":"+leftBound+":"+rightBound
                                     +":"+sequence));
        }
        else {
            if(leftNode!=null) leftNode.getTipInfo(tipInfo);
            if(rightNode!=null) rightNode.getTipInfo(tipInfo);
        }
    }

    //traverse the tree
    public void traverseTree() {
	printInfo();
	// Pre-order print. The right subtree is visited only when a left child exists.
	if (leftNode != null) {
	    leftNode.traverseTree();
	    if (rightNode != null) {
		rightNode.traverseTree();
	    }
	}
    }
    
    public int countNodes() {	// count the number of nodes in this subtree
	int result = 1;
	if (leftNode != null) {
	    // As a side effect, caches each child's subtree size in left_count and right_count.
	    left_count = leftNode.countNodes();
	    result += left_count;
	}
	if (rightNode != null) {
	    right_count = rightNode.countNodes();
	    result += right_count;
	}
	return result;
    }
    
    public void computeRootX() {
        // Sets x_val to the number of steps down the leftmost chain. Followed by setTreeX, this
        // places the leftmost descendant at 0. With three left steps the root gets 3, and the
        // chain then runs 2, 1, 0.
        x_val = 0;

        TreeNode current = leftNode;
        while (current != null) {
            x_val += 1;
            current = current.leftNode;
        }
    }

    public void setTreeX() {
	if (leftNode != null) {
	    // Children sit one unit either side of their parent, so x_val can repeat or go negative
	    // for right-then-left paths.
	    leftNode.x_val = x_val - 1;
	    leftNode.setTreeX();
	}
	if (rightNode != null) {
	    rightNode.x_val = x_val + 1;
	    rightNode.setTreeX();
	}
    }

    //build hash table based on a specified file
    public static NodeHash buildHash(File filename) {

        // Returns null for a null or missing file. A read error after this point prints the
        // exception and returns the nodes parsed so far.
        if(filename==null || !filename.exists()) return null;

	NodeHash hash=new NodeHash();
	
        int count = 0;
	int xpos=-1;
	boolean xflag=false;
        
	try (BufferedReader input=new BufferedReader(new InputStreamReader(new InflaterInputStream(new FileInputStream(filename))))) {
	    String oneline=null;
	    while ((oneline=input.readLine())!=null) {
		// The first line with at least two tokens is a header whose last token is the tree
		// position. Shorter lines before it are skipped, and xpos stays -1 if that token is not a
		// number.
		if(!xflag) {
		    StringTokenizer st0=new StringTokenizer(oneline);
		    if(st0.countTokens()<2) continue;
		    String str=null;
		    while(st0.hasMoreTokens()) str=st0.nextToken();
		    try {
			xpos=Integer.parseInt(str);
		    }catch(NumberFormatException e){}
		    xflag=true;
		    continue;
		}
                
		StringTokenizer st=new StringTokenizer(oneline);
                
		// Columns are 0 id, 1 time, 2 left child, 3 right child, 6 and 7 the left and right
		// bounds, 8 status and 9 sequence. Columns 4 and 5 are read but ignored.
		int cc=st.countTokens();
                
                // initialize the parameters for each node
		int x=0;
		int nid=-1;
		float ntime=0;
		int leftid=-1;
		int rightid=-1;
		int leftrec=-1;
		int rightrec=-1;
		float status=-1;
		String sequence=null;
                
                boolean finished=false;
                
                while(st.hasMoreTokens()) {
		    String token=st.nextToken();
		    if(x==0) {
                        try {
                            nid=Integer.parseInt(token);
                        }catch(NumberFormatException e){finished=true;break;}
                    }
                    if(x==1) {
                        try {
                            ntime=Float.parseFloat(token);
                        }catch(NumberFormatException e){}
                        
                    }
                    if(x==2) {
                        try {
                            leftid=Integer.parseInt(token);
                        }catch(NumberFormatException e){}
                    }
                    if(x==3) {
                        try {
                            rightid=Integer.parseInt(token);
                        }catch(NumberFormatException e){}
                    }
                    if(x==6) {
                        try {
                            leftrec=Integer.parseInt(token);
                        }catch(NumberFormatException e){}
                    }
                    if(x==7) {
                        try {
                            rightrec=Integer.parseInt(token);
                        }catch(NumberFormatException e){}
                        
                    }
                    if(x==8) {
                        try {
                            status=Float.parseFloat(token);
                        }catch(NumberFormatException e){}
                    }
                    if(x==9) {
			sequence=token;
		    }
		    // An 8-token line has no child ids. After the time, x jumps to 4, so tokens 2 and 3
		    // are ignored, tokens 4 to 6 become the bounds and status, and token 7 becomes the
		    // sequence. Such a node keeps child ids -1 and is treated as a tip.
		    if(x==1 && cc==8) {
			x=4;
		    } else {
			x++;
		    }
		}

                // Lines whose first token is not an integer are skipped and do not count toward
                // the root.
                if(finished || nid==-1) continue;
                
                TreeNode node=new TreeNode(nid,ntime,leftid,rightid,leftrec,rightrec,sequence,status);
                // The first node parsed becomes the root and carries the header position.
                if (count == 0) {
                    hash.root = node;
                    hash.root.position=xpos;
                }//The first node is the root
                count++;
                hash.put(new Integer(nid),node);

	    }
        }
        catch(Exception e) {
            System.err.print(e);
        }
        
	return hash;
        
    }
    
}
