/*
 * Runs rsprApprox.main end to end on a temporary nexus file built from Newick strings, then checks
 * the printed text and the written output file. The printed text is the step count, or an
 * exception message when the file holds too few trees.
 */
package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class rsprApproxTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    //runs main on a nexus file of these trees; returns what it printed and the output file
    String[] run(String... trees) throws IOException
    {
	File in = tmp.newFile();
	File out = tmp.newFile();
	// The [&R] before each tree is a bracketed comment, which load_nexus strips before it parses
	// the tree.
	String nexus = "#NEXUS\nbegin trees;\n";
	for(int i = 0; i < trees.length; i++){
	    nexus += "\tTREE t" + (i+1) + " = [&R] " + trees[i] + ";\n";
	}
	Files.write(in.toPath(), (nexus + "end;\n").getBytes());
	PrintStream stdout = System.out;
	PrintStream stderr = System.err;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	System.setOut(new PrintStream(printed, true));
	// Both streams go into one buffer, so an exception message lands in r[0] just like the count.
	System.setErr(new PrintStream(printed, true));
	try{
	    rsprApprox.main(new String[]{in.getPath(), out.getPath()});
	}finally{
	    // Restored in finally so later tests print normally even if main throws.
	    System.setOut(stdout);
	    System.setErr(stderr);
	}
	return new String[]{printed.toString().trim(), new String(Files.readAllBytes(out.toPath()))};
    }

    @Test(timeout = 10000)
    public void writesStepsAndCountsThem() throws IOException
    {
	String[] r = run("(((a:1,f:1),b),(d,(e,c)))", "(((d,a),((c,f),e)),b)");
	assertEquals("6", r[0]);
	assertTrue(r[1].startsWith("t1\tt2\n"));
	// The keys come from tree 2, read in order: root 1, then inner nodes 2 and 3, d 4, a 5, inner
	// nodes 6 and 7, c 8, f 9.
	assertTrue(r[1].matches("(?s).*\nCase 1\t.*\ncase 4 a\\(5\\) f\\(9\\)\n.*\ncase 3 .*"));
	assertTrue(r[1].endsWith("TOTAL # OF STEPS IS 6"));
	//no cut is tried once tree 1 is down to one cherry
	assertEquals("0", run("(a,b)", "(b,a)")[0]);
	r = run("(((c,b),f),(g,((a,d),e)))", "(c,(((a,b),d),(e,(g,f))))");
	assertEquals("6", r[0]);
	assertTrue(r[1].endsWith("[7, 4, 2]\n\trrSP_(1,1)TOTAL # OF STEPS IS 6"));
    }

    @Test
    public void equalTreesReduceByCommonCherries() throws IOException
    {
	String[] r = run("((a,b),(c,d))", "((a,b),(c,d))");
	assertEquals("0", r[0]);
	// In ((a,b),(c,d)) the keys run root 1, inner 2, a 3, b 4, inner 5, c 6, d 7.
	assertTrue(r[1].matches("(?s).*\ncase5 c\\(6\\) d\\(7\\) 3\ncase5 a\\(3\\) b\\(4\\) 2\n.*"));
    }

    @Test
    public void pairInDifferentCherriesIsCase3() throws IOException
    {
	String[] r = run("((a,b),(c,d))", "((a,c),(b,d))");
	assertEquals("2", r[0]);
	// The keys are tree 2's: in ((a,c),(b,d)), c is 4 and d is 7.
	assertTrue(r[1].contains("\ncase 3 c(4) d(7)\n"));
    }

    @Test
    public void pairAroundOneInnerNodeIsCase1InEitherOrder() throws IOException
    {
	String[] r = run("((a,b),c)", "(a,(c,b))");
	assertEquals("3", r[0]);
	assertTrue(r[1].contains("\nCase 1\t"));
	r = run("((a,b),c)", "(b,(c,a))");
	assertEquals("3", r[0]);
	assertTrue(r[1].contains("\nCase 1\t"));
    }

    @Test
    public void pairAroundTwoInnerNodesIsCase2() throws IOException
    {
	String[] r = run("((b,d),(a,c))", "(c,(b,(d,a)))");
	assertEquals("2", r[0]);
	assertTrue(r[1].matches("(?s).*\nCase 2\t.*\ncase5 .*"));
    }

    @Test
    public void fileWithOneTreeIsAnError() throws IOException
    {
	String[] r = run("((a,b),c)");
	assertTrue(r[0].startsWith("java.io.IOException: "));
	assertTrue(r[0].endsWith("holds fewer than 2 trees"));
	// The output file stays empty because tmp.newFile created it before main failed.
	assertEquals("", r[1]);
    }
}//end class
