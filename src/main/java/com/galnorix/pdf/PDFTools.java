/*
 * Builds a new PDF in a destination folder from the source list given to addFiles, in one of four
 * ways: joining whole files, interleaving pages across files, dropping listed pages, or taking
 * listed pages in a given order. The three page-level ways write each selected page to its own
 * temporary one-page PDF in the destination folder. They queue those files on a PDFBox merger,
 * merge in main memory, and only then delete the temporaries. Every output is named with a
 * timestamp to the second, and its full path is returned. Progress goes to standard output with a
 * millisecond timestamp.
 */
package com.galnorix.pdf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.multipdf.Splitter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public class PDFTools
{

    /**
     * The trailing S prints milliseconds in log lines.
     */
    private SimpleDateFormat sdfLog = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss:S");
    private List<PDFFileBean> files = new ArrayList<>();

    public void addFiles(List<PDFFileBean> list)
    {
        // The caller's list is kept by reference, so changes the caller makes to it later show up
        // in the next merge.
        files = list;
    }

    /**
     * Interleaves pages. In round r it takes page r of each file in list order and skips files
     * that have run out, so files A of 3 pages and B of 1 page give A1 B1 A2 A3.
     */
    public String mergePDFIntercalado(String pathDestino) throws Exception
    {

        List<File> tmpFiles = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        // The name changes only once a second, so two runs in the same second into the same folder
        // target the same file.
        String fileDestino = "Renombrame-" + sdf.format(new Date()) + ".pdf";
        PDFMergerUtility pdfMerger = new PDFMergerUtility();
        File destino = new File(pathDestino, fileDestino);
        pdfMerger.setDestinationFileName(destino.getAbsolutePath());
        // maxSizePage is the largest page count and sets the number of rounds; an empty list runs
        // no rounds.
        int maxSizePage = 0;

        for (int f = 0; f < files.size(); f++) {
            if (files.get(f).getPages() > maxSizePage) {
                maxSizePage = files.get(f).getPages();
            }
        }
        System.out.println(sdfLog.format(new Date()) + "[mergePDFIntercalado] paginas maximas: " + maxSizePage);
        for (int currentPage = 0; currentPage < maxSizePage; currentPage++) {

            for (int file = 0; file < files.size(); file++) {

                // A file flagged includeFrontPage is shifted by one, so its page 0 is never taken
                // and round r takes its page r+1.
                int finalPage = files.get(file).isIncludeFrontPage() ? (currentPage + 1) : currentPage;

                // A file shorter than the round adds nothing, and neither does a flagged file in
                // its last round, where finalPage equals its page count.
                if (finalPage < files.get(file).getPages()) {

                    File fcurrent = files.get(file).getFile();
                    // The file's place in the list, the page index and source name in the temp name
                    // keep each extracted page in its own file.
                    File tmp = new File(pathDestino, "tmp_pdf_tools_" + file + "_" + finalPage + "_" + fcurrent.getName());

                    System.out.println(sdfLog.format(new Date()) + "[mergePDFIntercalado] "
                            + "File: " + fcurrent.getName()
                            + " Size: " + files.get(file).getPages()
                            + " Pagina: " + finalPage);

                    // Page 0 goes through saveFirstPage, which also drops encryption. Any other
                    // page is copied into a fresh document, and the source is loaded from disk
                    // again for each such page.
                    if (finalPage == 0) {
                        saveFirstPage(files.get(file).getFile(), tmp);
                        pdfMerger.addSource(tmp);
                        tmpFiles.add(tmp);
                    } else {
                        PDDocument origenFile = Loader.loadPDF(fcurrent);
                        PDDocument document = new PDDocument();
                        // The added page still belongs to origenFile, so origenFile is closed only
                        // after document has been saved.
                        document.addPage(origenFile.getPage(finalPage));
                        document.save(tmp);
                        document.close();
                        origenFile.close();
                        pdfMerger.addSource(tmp);
                        tmpFiles.add(tmp);
                    }
                }

            }
        }

        // Temporaries are merged in the order they were queued, so their deletion has to wait
        // until this call returns.
        pdfMerger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
        removeTmpFiles(tmpFiles);
        // The logged total counts temporaries, and each holds one page.
        System.out.println(sdfLog.format(new Date()) + "[mergePDFIntercalado]Archivo procesado, total paginas: " + tmpFiles.size());

        return destino.getAbsolutePath();
    }

    /**
     * Writes a copy of file holding only its first page, with encryption dropped on save. Failures
     * are logged and thrown to the caller.
     */
    private void saveFirstPage(File file, File destino) throws Exception
    {
        try {
            PDDocument origenFile = Loader.loadPDF(file);

            origenFile.setAllSecurityToBeRemoved(true);
            int numeroPaginas = origenFile.getNumberOfPages();

            // Pages are removed from the last down to index 1, so each index still points at the
            // same page; a one-page file is saved whole.
            for (int p = numeroPaginas - 1; p > 0; p--) {
                origenFile.removePage(p);
            }
            origenFile.save(destino);
            origenFile.close();
        } catch (Exception e) {
            System.out.println(sdfLog.format(new Date()) + "[saveFirstPage] Error al borra paginas del archivo: "
                    + file.getAbsolutePath() + " | error: " + e);
            throw e;
        }
    }

    /**
     * Appends whole files in list order and skips those whose includeFile is false; page counts
     * and configurations are not used.
     */
    public String fullMerge(String pathDestino)
            throws Exception
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        String fileDestino = "Renombrame-" + sdf.format(new Date()) + ".pdf";
        File destino = new File(pathDestino, fileDestino);
        PDFMergerUtility PDFmerger = new PDFMergerUtility();
        PDFmerger.setDestinationFileName(destino.getAbsolutePath());

        for (PDFFileBean fb : files) {

            if (fb.isIncludeFile()) {
                PDFmerger.addSource(fb.getFile());

            }

        }

        PDFmerger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
        // The logged count is the list size, which also counts files skipped by includeFile.
        System.out.println(sdfLog.format(new Date()) + "[fullMerge]Archivo procesado, total archivos unidos: " + files.size());

        return destino.getAbsolutePath();

    }

    private void removeTmpFiles(List<File> tmpFiles)
    {
        for (File f : tmpFiles) {
            // The result of delete is ignored, so a temporary that cannot be removed stays in the
            // destination folder with no message.
            f.delete();
        }
        System.out.println(sdfLog.format(new Date()) + "[removeTmpFiles]Temporales: " + tmpFiles.size());

    }

    /**
     * Keeps each page whose 1-based number is absent from its file's configuration, file by file.
     * For example, a 5-page file with {"2","4"} contributes pages 1, 3 and 5.
     */
    public String quitarHojas(String pathDestino) throws Exception
    {

        List<File> tmpFiles = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        String fileDestino = "Renombrame-" + sdf.format(new Date()) + ".pdf";
        PDFMergerUtility pdfMerger = new PDFMergerUtility();
        File destino = new File(pathDestino, fileDestino);
        pdfMerger.setDestinationFileName(destino.getAbsolutePath());

        for (int file = 0; file < files.size(); file++) {

            PDFFileBean bean = files.get(file);
            File fcurrent = bean.getFile();

            for (int currentPage = 0; currentPage < bean.getPages(); currentPage++) {

                // The configuration is parsed again for every page, so a non-numeric entry throws
                // here.
                if (!isInConfiguration(bean.getConfiguration(), currentPage)) {

                    File tmp = new File(pathDestino, "tmp_pdf_tools_" + file + "_" + currentPage + "_" + fcurrent.getName());

                    System.out.println(sdfLog.format(new Date()) + "[quitarHojas] "
                            + "File: " + fcurrent.getName()
                            + " Size: " + files.get(file).getPages()
                            + " Pagina: " + currentPage);

                    // As in mergePDFIntercalado, page 0 is copied with encryption dropped, and
                    // later pages are copied from a fresh load of the source.
                    if (currentPage == 0) {
                        saveFirstPage(files.get(file).getFile(), tmp);
                        pdfMerger.addSource(tmp);
                        tmpFiles.add(tmp);
                    } else {
                        PDDocument origenFile = Loader.loadPDF(fcurrent);
                        PDDocument document = new PDDocument();
                        document.addPage(origenFile.getPage(currentPage));
                        document.save(tmp);
                        document.close();
                        origenFile.close();
                        pdfMerger.addSource(tmp);
                        tmpFiles.add(tmp);
                    }
                }

            }
        }

        // The resource-optimizing mode is set here; mergePDFIntercalado keeps the merger's default
        // mode.
        pdfMerger.setDocumentMergeMode(PDFMergerUtility.DocumentMergeMode.OPTIMIZE_RESOURCES_MODE);
        pdfMerger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
        removeTmpFiles(tmpFiles);
        System.out.println(sdfLog.format(new Date()) + "[quitarHojas]Archivo procesado, total paginas: " + tmpFiles.size());
        return destino.getAbsolutePath();

    }

    /**
     * Compares the 0-based page index with each 1-based entry, so index 1 matches "2". An empty
     * array matches nothing, and the loop scans every entry even after a match.
     */
    private boolean isInConfiguration(String[] configuration, int currentPage)
    {

        boolean result = false;

        for (String c : configuration) {
            if (currentPage + 1 == Integer.parseInt(c)) {
                result = true;
            }

        }
        return result;

    }

    /**
     * Takes the pages listed in each file's configuration in the listed order, repeats included,
     * with files in list order. For example, {"3","1","3"} adds pages 3, 1 and 3 of that file.
     */
    public String mergeManual(String pathDestino) throws Exception
    {

        List<File> tmpFiles = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
        String fileDestino = "Renombrame-" + sdf.format(new Date()) + ".pdf";
        PDFMergerUtility pdfMerger = new PDFMergerUtility();
        File destino = new File(pathDestino, fileDestino);
        pdfMerger.setDestinationFileName(destino.getAbsolutePath());

        for (int file = 0; file < files.size(); file++) {

            PDFFileBean bean = files.get(file);
            File fcurrent = bean.getFile();

            // Entries outside 1..pages are not rejected here; ValidaData.isValidNumberPages checks
            // that range.
            for (String userconfigurationPage : bean.getConfiguration()) {

                // The entry text goes into the temp name, so a repeated entry writes the same
                // temporary again and queues it twice.
                File tmp = new File(pathDestino, "tmp_pdf_tools_" + file + "_" + userconfigurationPage + "_" + fcurrent.getName());

                System.out.println(sdfLog.format(new Date()) + "[mergeManual] "
                        + "File: " + fcurrent.getName()
                        + " Size: " + bean.getPages()
                        + " Pagina: " + userconfigurationPage);

                getSpecificPage(fcurrent, tmp, Integer.parseInt(userconfigurationPage));
                pdfMerger.addSource(tmp);
                tmpFiles.add(tmp);
            }
        }

        System.out.println(sdfLog.format(new Date()) + "[mergeManual] inicia merge ");

        pdfMerger.setDocumentMergeMode(PDFMergerUtility.DocumentMergeMode.OPTIMIZE_RESOURCES_MODE);
        pdfMerger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
        System.out.println(sdfLog.format(new Date()) + "[mergeManual] finaliza merge ");
        removeTmpFiles(tmpFiles);
        System.out.println(sdfLog.format(new Date()) + "[mergeManual]Archivo procesado, total paginas: " + tmpFiles.size());

        return destino.getAbsolutePath();
    }
    
    /**
     * Writes a one-page PDF that holds the page of file whose 1-based number is userPageNumber,
     * with encryption dropped on save. Failures are logged and thrown again.
     */
    public void getSpecificPage(File file, File destino, int userPageNumber) throws Exception
    {
        try {
            
            PDDocument origenFile = Loader.loadPDF(file);
            Splitter splitter = new Splitter();
            // The split runs before the pages are removed, so each single-page document still
            // holds its page after origenFile is emptied.
            List<PDDocument> origenPages = splitter.split(origenFile);
            
            origenFile.setAllSecurityToBeRemoved(true);

            // All pages of origenFile are removed so the chosen page can be added back as its only
            // page.
            for(int i = origenFile.getNumberOfPages() - 1; i >= 0; i--){
                origenFile.removePage(i);
            }
            
            int p = 0;
            
            for(PDDocument currenPage:  origenPages){
                // Only the matching entry is saved. When userPageNumber is outside 1..pages, no
                // entry matches and destino is not written.
                if(p == userPageNumber - 1){
                    
                    PDPage tmpPage = currenPage.getPage(0);
                    origenFile.addPage(tmpPage);
                    origenFile.save(destino);
                    origenFile.close();
                    
                }
                // Each split document is closed once it has been checked, including the one whose
                // page was moved into origenFile.
                currenPage.close();
                p++;
            }
            
            origenFile.close();
        } catch (Exception e) {
            System.out.println(sdfLog.format(new Date()) + "[createUniquePage]["+userPageNumber+"] Error al borrar paginas del archivo: "
                    + file.getAbsolutePath() + " | error: " + e);
            throw e;
        }
    }
    

    private void createUniquePage(File file, File destino, int userPageNumber)
    {

        try {
            PDDocument origenFile = Loader.loadPDF(file);

            origenFile.setAllSecurityToBeRemoved(true);
            int numeroPaginas = origenFile.getNumberOfPages();
            System.out.println(sdfLog.format(new Date()) + "[createUniquePage]["+ userPageNumber+"] ");
            for (int p = numeroPaginas - 1; p > userPageNumber - 1; p--) {
                origenFile.removePage(p);
            }

            while (origenFile.getNumberOfPages() > 1) {
                origenFile.removePage(0); 
                
            }

            origenFile.save(destino);
            origenFile.close();
        } catch (Exception e) {
            System.out.println(sdfLog.format(new Date()) + "[createUniquePage]["+userPageNumber+"] Error al borrar paginas del archivo: "
                    + file.getAbsolutePath() + " | error: " + e);
        }

    }

}
