/*
 * Abstract StaticAnnotationsLinker subclass that declares package-private fields for the six
 * collaborator types GdxAnnotationHandler uses; it has no methods, so anything that sets these
 * fields does so from outside this class.
 */
package lorvario.common.gdx.annotations;

import lorvario.common.gdx.ClickManager;
import lorvario.common.gdx.GdxFactory;
import lorvario.common.gdx.api.InfoApi;
import lorvario.common.gdx.api.PreferencesApi;
import lorvario.common.gdx.api.SystemApi;
import lorvario.common.gdx.layout.GdxLayoutManager;
import lorvario.context.impl.annotations.StaticAnnotationsLinker;

public abstract class GdxStaticAnnotationsLinker extends StaticAnnotationsLinker {
    ClickManager clickManager;

    GdxFactory gdxFactory;

    GdxLayoutManager gdxLayoutManager;

    InfoApi infoApi;

    PreferencesApi preferencesApi;

    SystemApi systemApi;
}
