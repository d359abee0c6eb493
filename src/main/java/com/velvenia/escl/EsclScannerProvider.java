/*
 * Adapts between the generic scanner interfaces and the eSCL model classes. provide builds a
 * ScannerImpl for URIs of the escl scheme, and toScanSettings turns generic scan settings into an
 * eSCL request. The status, job and capability converters wrap eSCL responses as generic views.
 * These converters are static and package-visible so ScannerImpl can call them, and the wrappers
 * read the wrapped eSCL object on each call instead of copying it up front. The static lookup
 * tables are filled once at class load and only read afterwards.
 */
package com.velvenia.escl;

import com.velvenia.escl.models.ColorType;
import com.velvenia.escl.models.JobInfo;
import com.velvenia.escl.models.JobState;
import com.velvenia.escl.models.JobStateReason;
import com.velvenia.escl.models.ScanRegion;
import com.velvenia.escl.models.ScanSettings;
import com.velvenia.scanner.ColorMode;
import com.velvenia.scanner.InputSource;
import com.velvenia.scanner.PaperFormat;
import com.velvenia.scanner.Resolution;
import com.velvenia.scanner.ScanJob;
import com.velvenia.scanner.ScanJobInfo;
import com.velvenia.scanner.ScanJobState;
import com.velvenia.scanner.ScanStateReason;
import com.velvenia.scanner.Scanner;
import com.velvenia.scanner.ScannerCapabilities;
import com.velvenia.scanner.ScannerProvider;
import com.velvenia.scanner.ScannerState;
import com.velvenia.scanner.ScannerStatus;

import java.net.URI;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class EsclScannerProvider implements ScannerProvider {
    private static final String ESCL_SCHEME = "escl";

    /**
     * Sources that scan a single sheet; toScanSettings sets NumberOfPages to 1 for each of these.
     */
    private static final Set<InputSource> SINGLE_FEEDER_INPUT = EnumSet.of(InputSource.SINGLE_FEEDER, InputSource.SINGLE_FEEDER_DUPLEX);
    /**
     * Sources for which toScanSettings sets the Duplex flag to true.
     */
    private static final Set<InputSource> DUPLEX_INPUT = EnumSet.of(InputSource.FEEDER_DUPLEX, InputSource.SINGLE_FEEDER_DUPLEX);

    /**
     * Maps FLATBED to Platen and all four feeder variants to Feeder, so the single-sheet and
     * duplex behaviour reaches the scanner only through NumberOfPages and Duplex.
     */
    private static final Map<InputSource, com.velvenia.escl.models.InputSource> INPUT_SOURCE_TO_ESCL_INPUT_SOURCE = new EnumMap<>(InputSource.class);
    static {
        INPUT_SOURCE_TO_ESCL_INPUT_SOURCE.put(InputSource.FLATBED, com.velvenia.escl.models.InputSource.Platen);
        INPUT_SOURCE_TO_ESCL_INPUT_SOURCE.put(InputSource.FEEDER, com.velvenia.escl.models.InputSource.Feeder);
        INPUT_SOURCE_TO_ESCL_INPUT_SOURCE.put(InputSource.SINGLE_FEEDER, com.velvenia.escl.models.InputSource.Feeder);
        INPUT_SOURCE_TO_ESCL_INPUT_SOURCE.put(InputSource.FEEDER_DUPLEX, com.velvenia.escl.models.InputSource.Feeder);
        INPUT_SOURCE_TO_ESCL_INPUT_SOURCE.put(InputSource.SINGLE_FEEDER_DUPLEX, com.velvenia.escl.models.InputSource.Feeder);
    }

    static ScannerStatus toScannerStatus(com.velvenia.escl.models.ScannerStatus esclStatus) {
        return new ScannerStatus() {
            @Override
            public List<ScanJobInfo> jobs() {
                return esclStatus.Jobs.stream()
                        .map(EsclScannerProvider::toScanJobInfo)
                        .collect(Collectors.toList());
            }

            @Override
            public ScannerState state() {
                // ScannerState and ScanStateReason are built as lambdas that return the string
                // form of the eSCL value, evaluated each time they are asked.
                return () -> esclStatus.State.toString();
            }

            @Override
            public ScanStateReason stateReason() {
                return () -> esclStatus.StateReasons.toString();
            }

            @Override
            public Optional<ScanJobInfo> infoForJob(ScanJob job) {
                // Looks the job up by its id; an empty Optional means the status holds no matching
                // job.
                return toOptionalScanJobInfo(esclStatus.getJob(job.id()));
            }
        };
    }

    private static Optional<ScanJobInfo> toOptionalScanJobInfo(Optional<JobInfo> optionalJobInfo) {
        return optionalJobInfo.map(EsclScannerProvider::toScanJobInfo);
    }

    private static ScanJobInfo toScanJobInfo(JobInfo jobInfo) {
        return ScanJobInfo.of(toScanJobState(jobInfo.JobState), toArrayOfStrings(jobInfo.JobStateReasons));
    }

    private static String[] toArrayOfStrings(List<JobStateReason> jobStateReasons) {
        return jobStateReasons.stream()
                .map(JobStateReason::name)
                .toArray(String[]::new);
    }

    /**
     * Completed maps to IDLE, and Pending and Processing map to IN_PROGRESS. Every other state
     * yields ERROR: Canceled and Aborted are taken silently, and the rest, such as PendingHeld or
     * Unknown, are logged first.
     */
    private static ScanJobState toScanJobState(JobState jobState) {
        switch (jobState) {
            case Completed:
                return ScanJobState.IDLE;
            case Pending:
            case Processing:
                return ScanJobState.IN_PROGRESS;
            case Canceled:
            case Aborted:
                // this will go straight to ERROR
                break;
            default:
                Logger.info("Caught unexpected job state {}", jobState);
                break;
        }
        return ScanJobState.ERROR;
    }

    static ScannerCapabilities toScannerCapabilities(com.velvenia.escl.models.ScannerCapabilities capabilities) {
        return new ScannerCapabilities() {
            @Override
            public String makeAndModel() {
                return capabilities.MakeAndModel;
            }
        };
    }

    static com.velvenia.escl.models.ScanSettings toScanSettings(com.velvenia.scanner.ScanSettings settings) {
        com.velvenia.escl.models.ScanSettings esclSettings = new com.velvenia.escl.models.ScanSettings();
        esclSettings.Version = "2.6";
        
        // colorModeToString throws IllegalArgumentException for anything but Color, so the
        // conversion fails before the rest of the request is filled.
        esclSettings.ColorMode = colorModeToString(settings.getColorMode());

        String mimeType = settings.getFileFormat().mimeType();
        // The same MIME type fills both format fields.
        esclSettings.DocumentFormat = mimeType;
        esclSettings.DocumentFormatExt = mimeType;

        PaperFormat paperFormat = settings.getPaperFormat();
        // The region covers the whole paper from the top-left corner: width and height come from
        // the paper format's microns through DotCalculator, and both offsets are zero.
        esclSettings.ScanRegions.ScanRegion = new ScanRegion.Builder()
                .setWidth(DotCalculator.fromMicrons(paperFormat.getWidthInMicrons()))
                .setHeight(DotCalculator.fromMicrons(paperFormat.getHeightInMicrons()))
                .setXOffset(0)
                .setYOffset(0)
                .setOrientation(settings.getOrientation())
                .build();

        esclSettings.Intent = "TextAndGraphic";

        InputSource inputSource = settings.getInputSource();
        // For SINGLE_FEEDER_DUPLEX this yields Feeder with Duplex true and NumberOfPages 1. For
        // FLATBED it yields Platen with Duplex false, and NumberOfPages is not assigned here.
        esclSettings.InputSource = toEsclInputSource(inputSource).name();
        esclSettings.Duplex = DUPLEX_INPUT.contains(inputSource);

        if (SINGLE_FEEDER_INPUT.contains(inputSource)) {
            esclSettings.NumberOfPages = 1;
        }

        Resolution resolution = settings.getResolution();
        esclSettings.XResolution = resolution.xResolution();
        esclSettings.YResolution = resolution.yResolution();

        return esclSettings;
    }

    private static com.velvenia.escl.models.InputSource toEsclInputSource(InputSource inputSource) {
        return INPUT_SOURCE_TO_ESCL_INPUT_SOURCE.get(inputSource);
    }

    private static String colorModeToString(ColorMode colorMode) {
        if (colorMode != ColorMode.Color) {
            throw new IllegalArgumentException("Only supports ColorMode 'color' but got '" + colorMode + "'");
        }
        return ColorType.RGB24.toString();
    }

    @Override
    public Scanner provide(URI uri) {
        // Strips the escl scheme and parses the scheme-specific part as the scanner's own URI, so
        // callers pass the scanner address wrapped in the escl scheme.
        String uriString = uri.getSchemeSpecificPart();
        return new ScannerImpl(URI.create(uriString));
    }

    @Override
    public boolean supportsScheme(String scheme) {
        // Exact, case-sensitive match; a null scheme returns false.
        return ESCL_SCHEME.equals(scheme);
    }
}
