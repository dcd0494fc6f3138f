package lorvario.util.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import lorvario.context.impl.ContextFactory;
import lorvario.context.impl.def.BeanDef;
import lorvario.context.impl.def.ContextDef;
import lorvario.xstream.impl.XStream;

public class KryoBeanFactoryTest {

	@Test
	public void readsBackWhatItWrote() throws Exception {
		XStream xstream = new XStream();
		xstream.setNodeRelationshipResolver(new ContextFactory());
		xstream.parse("classpath:lorvario/context/xstream_context.xml");
		ContextDef written = xstream.parse(ContextDef.class, "classpath:lorvario/context/test-context.xml");

		File file = File.createTempFile("context", ".kryo");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		KryoBeanFactory.getInstance().writeObject(written, out);
		out.close();

		ContextDef read = KryoBeanFactory.getInstance().readObject(ContextDef.class, file.getAbsolutePath());
		assertEquals("main", read.getId());
		assertEquals(written.getBeanDefs().size(), read.getBeanDefs().size());
		BeanDef foo = read.findBeanDef("foo");
		assertEquals("base", foo.getParent());
		assertEquals("start", foo.getInitMethodName());
		assertEquals("${system:h1test.name(dflt)}", foo.getPropertyDefs().get(0).getValue());
	}
}
