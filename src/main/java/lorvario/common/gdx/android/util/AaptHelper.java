/*
 * Command-line tool that strips entries from an APK with aapt. Arguments become properties
 * injected into the public fields. The constructor then builds an ordered rule list: built-in
 * removals, optional lines from a conf resource, and a final rule that keeps AndroidManifest.xml.
 * Each zip entry name is run through every rule, the entries that end up marked remove are
 * appended to an aapt remove command for the apk, and that command is started with Runtime.exec.
 */
package lorvario.common.gdx.android.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;

import lorvario.util.io.IOHelper;
import lorvario.util.lang.Filter;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.reflect.ReflectHelper;

public class AaptHelper {

	static class Instruction {
		Action2 action;
		Filter<String> filter;

		/**
		 * Parses "action regex". The text before the first space must be exactly keep or remove,
		 * or valueOf throws; a line with no space throws from substring.
		 */
		public Instruction(String line) {
			int i = line.indexOf(' ');
			action = Action2.valueOf(line.substring(0,  i));
			filter = new Filter.RegexStringFilter(line.substring(i + 1));
		}
		
	}
	
	static enum Action2 {
		keep,
		remove;
	}
	
	static final String AAPT_COMMAND_REMOVE = "remove";
	
	/**
	 * Default rules: drop every .xml entry plus the two properties files.
	 */
	static final Instruction[] INSTRUCTIONS_PRE = new Instruction[] {
		new Instruction(AAPT_COMMAND_REMOVE + " .*\\.xml"), 
		new Instruction(AAPT_COMMAND_REMOVE + " system.properties"),
		new Instruction(AAPT_COMMAND_REMOVE + " log.properties"),
	};

	/**
	 * Used when optional is true; XML entries are then left alone.
	 */
	static final Instruction[] INSTRUCTIONS_PRE_1 = new Instruction[] {
		new Instruction(AAPT_COMMAND_REMOVE + " system.properties"),
		new Instruction(AAPT_COMMAND_REMOVE + " log.properties"),
	};
	
	/**
	 * Placed last, so the manifest survives the blanket .xml removal.
	 */
	static final Instruction[] INSTRUCTIONS_POST = new Instruction[] {
		new Instruction("keep AndroidManifest.xml"),
	};
	
	public AaptHelper(Properties properties) throws Exception {
        ReflectHelper.injectFields(this, properties);
        log("Processing apk:" + apk);
        log("Using aapt:" + aapt);
        
        // Boolean.valueOf treats null or any text other than "true" (in any case) as false, which
        // picks the full default set.
        instructions
			.addAll(Boolean.valueOf(optional) 
				? LangHelper.toList(INSTRUCTIONS_PRE_1)
				: LangHelper.toList(INSTRUCTIONS_PRE));
        if (!StringHelper.isEmpty(conf)) {
        	log("Reading conf:" + conf);        	
        	for (String line : IOHelper.readLines(IOHelper.getResourceReader(conf))) {
        		Instruction instruction = new Instruction(line);
        		instructions.add(instruction);
        	}        	
        }
        
        instructions.addAll(LangHelper.toList(INSTRUCTIONS_POST));
        
        List<String> c = new ArrayList<String>();
        c.add(aapt);
        c.add(AAPT_COMMAND_REMOVE);
        c.add(apk);
        // Example: "res/layout/main.xml" matches only the .xml removal and is removed;
        // "AndroidManifest.xml" matches that rule and the final keep, so it stays; an entry that
        // no rule matches stays.
        for (ZipEntry entry : IOHelper.listZipEntries(IOHelper.getFile(apk))) {        	
        	Action2 action = Action2.keep;
        	// the last matching instruction decides
        	for (Instruction instruction : instructions) {
        		Action2 actionForInstruction = instruction.filter.accept(entry.getName()) ? instruction.action : action;        		
        		action = actionForInstruction;
        	}
        	if (action == Action2.remove) {
        		c.add(entry.getName());
        	}        		        	
        }
                
        log("Executing command: " + c);
        // The process is started but not awaited, and its output is not read.
        Runtime.getRuntime().exec(LangHelper.toArray(String.class, c));       
    }
	
	public static void main(String[] args) {
		try {
			Properties properties = StringHelper.parseCommandLineArgs(args);
			new AaptHelper(properties);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
 	}
	
	private static void log(String s) {
		System.out.println(s);
	}
	
	public String aapt, optional, conf, apk;
	List<Instruction> instructions = new ArrayList<AaptHelper.Instruction>();
}
