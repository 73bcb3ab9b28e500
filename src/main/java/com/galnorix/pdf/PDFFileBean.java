/*
 * Holds one source PDF along with the options the tools apply to it, and reads its page count and
 * extension once. The constructor stores the options and then calls loadPDF, so a file that is
 * missing or is not a readable PDF makes construction throw. The setters change only options.
 * After setFile, the old page count and extension stay until loadPDF is called again.
 */
package com.galnorix.pdf;

import java.io.File;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

public class PDFFileBean
{

    private int pages;
    private boolean includeFrontPage;
    private String extencionFile;
    private File file;
    private boolean includeFullfile;
    private String[] configuration;
    private boolean includeFile;

    public PDFFileBean( File file,
            boolean includeFullfile,
            boolean includeFrontPage,
            String[] configuration,
            boolean includeFile)
            throws Exception
    {

        this.file = file;
        this.includeFrontPage = includeFrontPage;
        this.includeFullfile = includeFullfile;
        this.configuration = configuration;
        this.includeFile = includeFile;
        loadPDF();
    }

    public void loadPDF() throws Exception
    {

        String[] tokens = file.getName().split("\\.");
        // The extension is the text after the last dot, so "a.b.pdf" gives "pdf"; a name with no
        // dot gives the whole name.
        extencionFile = tokens[tokens.length - 1];
        // The document is opened only to count its pages and is closed right after, so the bean
        // keeps no open document.
        PDDocument document = Loader.loadPDF(file);
        pages = document.getNumberOfPages();
        document.close();

    }

    public int getPages()
    {
        return pages;
    }

    public String getExtencionFile()
    {
        return extencionFile;
    }

    public File getFile()
    {
        return file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public boolean isIncludeFullfile()
    {
        return includeFullfile;
    }

    public void setIncludeFullfile(boolean includeFullfile)
    {
        this.includeFullfile = includeFullfile;
    }

    public String[] getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(String[] configuration)
    {
        this.configuration = configuration;
    }

    public boolean isIncludeFile()
    {
        return includeFile;
    }

    public void setIncludeFile(boolean includeFile)
    {
        this.includeFile = includeFile;
    }

    public boolean isIncludeFrontPage()
    {
        return includeFrontPage;
    }

    public void setIncludeFrontPage(boolean includeFrontPage)
    {
        this.includeFrontPage = includeFrontPage;
    }
}
